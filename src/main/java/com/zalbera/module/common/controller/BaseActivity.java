/*
 * Base screen that gives subclasses a loading layout, a lazily inflated error layout with optional
 * retry, a modal loading dialog, and a slide-out transition when leaving. On creation it registers
 * itself with BtApplication and builds the fade animations. onResume and onPause report to
 * MobclickAgent. The two views are injected by AndroidAnnotations from ids the subclass layout is
 * expected to provide.
 */
package com.zalbera.module.common.controller;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.common.view.LoadingDialog;
import com.zalbera.overall.BtApplication;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public class BaseActivity extends ActionBarActivity {

    /**
     * Stays null when the layout has no view with this id, which is why the loading methods check
     * for null first.
     */
    @ViewById(R.id.loading_layout)
    public View loadLayout;

    @ViewById(R.id.error_layout)
    public ViewStub viewStub;

    private View errorLayout;

    private LoadingDialog loadingDialog;
    private AlphaAnimation alphaShowAnimation;
    private AlphaAnimation alphaGoneAnimation;

    public String TAG = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        BtApplication.getInstance().addActivity(this);
        alphaGoneAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaGoneAnimation.setDuration(500);
        alphaShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaShowAnimation.setDuration(500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.fade_forward, R.anim.base_slide_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showErrorlayout(String msg) {
        showErrorlayout(-1, msg, true);
    }

    /**
     * The first call inflates the stub and applies msg, errorId and tryAgain. Later calls only
     * fade the same view back in, so a new message or image is not shown. An errorId of -1 keeps
     * the layout's default picture. tryAgain false hides the action tip and adds no click handler.
     */
    public void showErrorlayout(int errorId, String msg, boolean tryAgain) {
        hideLoadingLayout();
        if (errorLayout != null) {
            errorLayout.startAnimation(alphaShowAnimation);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout = viewStub.inflate();
            TextView tv_msg = (TextView) errorLayout.findViewById(R.id.error_msg);
            ImageView errorImg = (ImageView) errorLayout.findViewById(R.id.error_pic);
            tv_msg.setText(msg);
            if (tryAgain)
                errorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onErrorClickTryAgain();
                    }
                });
            else
                errorLayout.findViewById(R.id.action_tip).setVisibility(View.GONE);
            if (errorId != -1) errorImg.setImageResource(errorId);
        }
    }

    public void hideErrorlayout() {
        if (errorLayout != null)
            errorLayout.setVisibility(View.GONE);
    }

    /**
     * Default retry only hides the error view. Subclasses can override this to start a reload.
     */
    @UiThread
    public void onErrorClickTryAgain() {
        if (errorLayout != null)
            errorLayout.setVisibility(View.GONE);
    }

    @UiThread
    public void hideLoadingLayout() {
        if (loadLayout != null) {
            loadLayout.setVisibility(View.GONE);
        }
    }

    @UiThread
    public void showLoadingLayout() {
        if (loadLayout != null)
            loadLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog is created once and reused. The isShowing check keeps repeated calls from showing
     * it twice.
     */
    @UiThread
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.customDialog);
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    @UiThread
    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Calls finish() after the default handling so that the custom exit transition below is
     * applied.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.fade_forward, R.anim.base_slide_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

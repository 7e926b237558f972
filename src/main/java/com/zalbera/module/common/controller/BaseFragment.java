/*
 * Fragment counterpart of BaseActivity's loading and error helpers, with the same lazily inflated
 * error layout and reusable loading dialog. When destroyed, it cancels the HttpUtil requests
 * tagged with this fragment's TAG and then calls HttpClient.cancelAll().
 */
package com.zalbera.module.common.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.common.view.LoadingDialog;
import com.zalbera.overall.HttpClient;
import com.zalbera.utils.http.HttpUtil;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment
public class BaseFragment extends Fragment {

    /**
     * Injected by AndroidAnnotations once the fragment's view exists. It is null if the layout
     * lacks this id.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Appending hashCode() gives each instance its own tag, so two fragments of the same class
        // cancel only their own HttpUtil requests. Requests must be tagged with this TAG to be
        // cancelled in onDestroy.
        TAG = getClass().getSimpleName() + hashCode();
        alphaGoneAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaGoneAnimation.setDuration(500);
        alphaShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaShowAnimation.setDuration(500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "取消网络请求：" + TAG);
        HttpUtil.getInstance().cancelPendingRequests(TAG);
        HttpClient.cancelAll();
    }

    public void showErrorlayout(String msg) {
        showErrorlayout(-1, msg, true);
    }

    /**
     * Behaves like the activity version: only the first call's msg, errorId and tryAgain take
     * effect, and later calls just fade the inflated view back in. The first call needs viewStub
     * to have been injected.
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
     * Default retry just hides the error view. Subclasses can override it to reload.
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
     * Uses getActivity() as the dialog's context, so call this only while the fragment is
     * attached. The dialog is reused across calls.
     */
    @UiThread
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), R.style.customDialog);
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    @UiThread
    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
}

/*
 * Lets the user rate one forum post with a score amount and a coin amount. On view setup it reads
 * the thread and post ids and a form hash from the intent, then asks the server for the allowed
 * limits and writes them into two tip labels. The four stepper buttons move the two amounts within
 * those limits. The action bar's confirm item sends both amounts with a reason: on success the
 * screen closes, otherwise a toast is shown. Retrying from the error layout fetches the limits
 * again.
 */
package com.zalbera.module.forum.controller;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.module.common.controller.BaseActivity;
import com.zalbera.module.forum.bean.ForumDataBase;
import com.zalbera.module.forum.bean.RqMessage;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forum_mark)
public class ForumMarkPostActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.ww_tip)
    TextView wwTip;
    @ViewById(R.id.bb_tip)
    TextView bbTip;
    @ViewById(R.id.ww_scope)
    TextView ww_scope;
    @ViewById(R.id.bb_coin)
    TextView bb_coin;
    @ViewById(R.id.reason)
    EditText editText;

    /**
     * The thread and post to rate, used by both requests; formhash is only passed on to the rating
     * request.
     */
    private String tid;
    private String pid;
    private String formhash;
    /**
     * Filled by getMarkScope and zero until it succeeds, so before then none of the stepper
     * buttons can change an amount.
     */
    private int leftScope;
    private int leftCoin;
    private int minScope;
    private int maxScope;
    private int minCoin;
    private int maxCoin;
    /**
     * The amounts sent by markPost, changed only through click; a rating is refused while both are
     * zero.
     */
    private int currentScope = 0;
    private int currentCoin = 0;

    @AfterViews
    void init() {
        // initData has to run before getMarkScope, because the limits request needs tid and pid.
        initActionBar();
        initData();
        getMarkScope();
    }

    private void initData() {
        // Each key falls back to an empty string when it is absent from the bundle.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        pid = bundle.getString("pid", "");
        tid = bundle.getString("tid", "");
        formhash = bundle.getString("formhash", "");
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_commentpost);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The confirm text lives in the custom action bar view, so its clicks reach onClick
        // through this listener rather than through the @Click method.
        TextView actionTv = (TextView) actionBar.getCustomView().findViewById(R.id.issue);
        actionTv.setOnClickListener(this);
        actionTv.setText(R.string.ok);
        ((TextView) actionBar.getCustomView().findViewById(R.id.title)).setText(R.string.mark);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.issue) {
            markPost();
        }
    }

    @Click({R.id.ww_sub, R.id.bb_sub, R.id.ww_add, R.id.bb_add})
    void click(View view) {
        // Score decrements stop at 0 and coin decrements stop at minCoin. For example, with
        // minCoin -2 and currentCoin 0, two taps on bb_sub give -1 and then -2, and a third tap is
        // ignored.
        switch (view.getId()) {
            case R.id.ww_sub:
                if (currentScope > 0)
                    currentScope--;
                break;
            case R.id.ww_add:
                if (currentScope < maxScope)
                    currentScope++;
                break;
            case R.id.bb_sub:
                if (currentCoin > minCoin)
                    currentCoin--;
                break;
            case R.id.bb_add:
                if (currentCoin < maxCoin)
                    currentCoin++;
                break;
        }
        // Both labels are rewritten after any of the four buttons, even when the value did not
        // change.
        ww_scope.setText("" + currentScope);
        bb_coin.setText("" + currentCoin);
    }

    /**
     * 评分
     */
    private void markPost() {
        // No request is made when there is nothing to send; only the tip toast is shown.
        if (currentCoin == 0 && currentScope == 0) {
            ToastUtil.showErrorSuperToast(getString(R.string.mark_post_tip));
        } else {
            // The dialog stays up until a reply arrives; the success path closes the activity
            // without hiding it.
            showLoadingDialog();
            String reason = editText.getText().toString();
            // A blank or whitespace-only reason is replaced with a default string, so the request
            // always carries a reason.
            if (reason.trim().equals("")) {
                reason = getString(R.string.so_great);
            }
            ForumApi.markPost(tid, pid, reason, currentScope, currentCoin, formhash, new BtHttpCallBack() {
                @Override
                public void onSucceed(String data) {
                    super.onSucceed(data);
                    // Success is recognised only by the messageval "thread_rate_succeed". Any
                    // other message is reported to the user with the server's own text.
                    ForumDataBase dataBase = JSON.parseObject(data, ForumDataBase.class);
                    RqMessage message = dataBase.getMessage();
                    if (message != null) {
                        if (message.getMessageval().equals("thread_rate_succeed")) {
                            ToastUtil.showSuperToast("评分成功");
                            finish();
                        } else {
                            ToastUtil.showErrorSuperToast(message.getMessagestr());
                            hideLoadingDialog();
                        }
                    } else {
                        // The reply had no message object, so the outcome is unknown and the
                        // dialog is released for another try.
                        ToastUtil.showErrorSuperToast("未知异常，无法评分");
                        hideLoadingDialog();
                    }
                }

                @Override
                public void onFailed(Throwable throwable, String msg) {
                    super.onFailed(throwable, msg);
                    // Every transport failure shows the same network string; msg is not shown to
                    // the user.
                    ToastUtil.showErrorSuperToast(R.string.cannot_connect_internet);
                    hideLoadingDialog();
                }
            });
        }
    }

    /**
     * 获取评分范围
     */
    private void getMarkScope() {
        // The loading layout covers the form until one of the callbacks hides it or replaces it.
        showLoadingLayout();
        ForumApi.getRateScope(tid, pid, new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                Log.e(TAG, data);
                JSONObject json = JSON.parseObject(data);
                // There are three outcomes. A data object fills the limits. A Message object means
                // the user cannot rate, so its text is shown and the screen closes. Anything else
                // shows the error layout, whose retry leads back here through
                // onErrorClickTryAgain.
                if (json.getJSONObject("Variables") != null && json.getJSONObject("Variables").getJSONObject("data") != null) {
                    json = json.getJSONObject("Variables").getJSONObject("data");
                    Log.e(TAG, json.toString());
                    // The data object holds the scope limits under key "2" and the coin limits
                    // under key "5". For each, min and max bound the steppers and mrpd is the
                    // third value in the tip text. A type the user has no rights for is absent;
                    // its limits stay 0.
                    if (!json.containsKey("2")) json.put("2", new JSONObject());
                    if (!json.containsKey("5")) json.put("5", new JSONObject());
                    minScope = json.getJSONObject("2").getIntValue("min");
                    maxScope = json.getJSONObject("2").getIntValue("max");
                    leftScope = json.getJSONObject("2").getIntValue("mrpd");
                    minCoin = json.getJSONObject("5").getIntValue("min");
                    maxCoin = json.getJSONObject("5").getIntValue("max");
                    leftCoin = json.getJSONObject("5").getIntValue("mrpd");

                    // The same format string serves both rows, with min, max and mrpd in that
                    // order. For example, min -1, max 3 and mrpd 10 are formatted as -1, 3 and 10.
                    wwTip.setText(String.format(getString(R.string.rate_scope), minScope, maxScope, leftScope));
                    bbTip.setText(String.format(getString(R.string.rate_scope), minCoin, maxCoin, leftCoin));

                    hideLoadingLayout();
                } else if (json.getJSONObject("Message") != null) {
                    hideLoadingLayout();
                    ToastUtil.showErrorSuperToast(json.getJSONObject("Message").getString("messagestr"));
                    finish();
                } else {
                    ToastUtil.showErrorSuperToast(getString(R.string.server_error));
                    showErrorlayout(getString(R.string.server_error));
                }
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                hideLoadingLayout();
                showErrorlayout(getString(R.string.cannot_connect_internet));
            }
        });
    }

    @Override
    public void onErrorClickTryAgain() {
        super.onErrorClickTryAgain();
        // Only the limits are fetched again; the chosen amounts and the reason are kept.
        getMarkScope();
    }
}

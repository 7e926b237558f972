/*
 * Signs a user in with the name from the first field and a password, and also offers three social
 * sign-in buttons through helper objects. A password-grant token request stores the access and
 * refresh tokens in the application's shared user info. Then addTokenToForum registers that token
 * with the forum and records the member id. When the launching bundle set isReturn,
 * getPersomUserCenterInfo loads the profile and finishes with RESULT_OK for the caller; otherwise
 * the main screen opens and this one finishes. Each step starts only from the previous step's
 * success callback, so the order is fixed.
 */
package com.zalbera.module.person.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.controller.BaseActivity;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.common.view.ClearableEditText;
import com.zalbera.module.person.bean.ThirdLoginResp;
import com.zalbera.module.person.bean.Token;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.Url;
import com.zalbera.qqapi.TencentQQLoginHelper;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.SharePreferencUtils;
import com.zalbera.utils.SystemUtils;
import com.zalbera.utils.ToastUtil;
import com.zalbera.utils.http.HttpRequestCallback;
import com.zalbera.utils.http.HttpUtil;
import com.zalbera.wbapi.WeiboLoginHelper;
import com.zalbera.wxapi.WeChatUtils;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_login)
public class PersonLoginActivity extends BaseActivity implements ClearableEditText.TextChangerListener {
    @ViewById(R.id.login_username)
    ClearableEditText userNameEditText;
    @ViewById(R.id.login_password)
    ClearableEditText passwordEditText;
    @ViewById(R.id.login_btn)
    Button login;
    /**
     * Set only from the launching bundle's "isReturn" flag. When true, a successful login fetches
     * the profile and returns RESULT_OK to the caller instead of opening the main screen.
     */
    boolean isReturn;
    private WeiboLoginHelper weiboLoginHelper;
    private TencentQQLoginHelper tencentQQLoginHelper;

    @AfterViews
    void init() {
        getSupportActionBar().setTitle(R.string.login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        userNameEditText.setListener(this);
        passwordEditText.setListener(this);

        // A present bundle always yields a non-null email, because the default is an empty string.
        // So the saved "username" preference is used only when the intent has no "bundle" extra at
        // all, and a bundle without an email key leaves the field empty.
        String email = null;
        if(getIntent().getBundleExtra("bundle")!=null){
            email = getIntent().getBundleExtra("bundle").getString("email","");
            isReturn = getIntent().getBundleExtra("bundle").getBoolean("isReturn",false);
        }
        if (email == null) {
            userNameEditText.setText(SharePreferencUtils.getString(PersonLoginActivity.this, "username"));
        } else {
            userNameEditText.setText(email);
        }

        // The helpers are built here, after the views are bound, and are used later by the click
        // handler and by onActivityResult.
        weiboLoginHelper = new WeiboLoginHelper(this);
        tencentQQLoginHelper = new TencentQQLoginHelper(this);
    }


    private void login() {
        SystemUtils.closeInput(this);
        final String name = userNameEditText.getText().toString();
        final String password = passwordEditText.getText().toString();

        // The loading dialog shown below stays up across this request and the forum step. It is
        // hidden only by whichever callback ends the chain.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("grant_type", "password");
        paramsMap.put("client_id", Url.client_id);
        paramsMap.put("client_secret", Url.client_secret);
        paramsMap.put("username", name);
        paramsMap.put("password", password);
        showLoadingDialog();
        HttpUtil.getInstance().sendPostRequest(TAG, Url.getUserToken, paramsMap, new HttpRequestCallback() {
            @Override
            public void onSucceed(String jsonObject) {
                super.onSucceed(jsonObject);
                Token data = JSON.parseObject(jsonObject, Token.class);
                Log.e(TAG, data.toString());
                BtApplication.getInstance().getUserInfo().setAccess_token(data.getAccess_token());
                BtApplication.getInstance().getUserInfo().setRefresh_token(data.getRefresh_token());
                // The username is read from the field again when the reply arrives, not taken from
                // the captured name.
                BtApplication.getInstance().getUserInfo().setUsername(userNameEditText.getText().toString());
                // The dialog is not hidden here; the forum callbacks hide it.
                addTokenToForum(data.getAccess_token());
            }

            @Override
            public void onFailed(int errorType, String msg) {
                super.onFailed(errorType, msg);
                Log.e(TAG, msg);
                String errorMsg = null;
                // A failure without a JSON body (no network, a web page) has no description.
                try {
                    errorMsg = JSON.parseObject(msg).getString("error_description");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The server's known English credential message is replaced by a Chinese one. Any
                // other description is shown as sent, and a missing one by a generic text.
                if ("Invalid username and password combination".equals(errorMsg)) {
                    errorMsg = "用户名或者密码错误";
                }
                if (errorMsg == null) {
                    errorMsg = "网络出错了，请重新尝试";
                }
                ToastUtil.showErrorSuperToast(errorMsg);
                hideLoadingDialog();
            }
        });
    }

    private void addTokenToForum(String access_token) {
        //论坛用户登录
        ForumApi.addTokenToForum(access_token, new BtHttpCallBack(){
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                Log.e(TAG, data);
                // The forum's member id comes from the "Variables" object of the reply and is
                // stored as the user's uid. When isReturn is set, getPersomUserCenterInfo later
                // replaces it with the profile's id.
                BtApplication.getInstance().getUserInfo().setUid(JSON.parseObject(data).getJSONObject("Variables").getString("member_uid"));
                ToastUtil.showSuperToast(getString(R.string.login_success));
                hideLoadingDialog();
                if (isReturn) {
                    getPersomUserCenterInfo();
                } else {
                    IntentUtil.startActivity(PersonLoginActivity.this, MainActivity_.class);
                    finish();
                }
            }

            // The access and refresh tokens stored by login stay in the shared user info. Only an
            // error toast is shown, and the screen stays open.
            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                Log.e(TAG, msg);
                ToastUtil.showErrorSuperToast(getString(R.string.login_error_tip));
                hideLoadingDialog();
            }
        });
    }

    /**
     * Fetches the profile with the stored access token, then overwrites uid, avatar, username and
     * access token from it. Only a fully parsed reply returns RESULT_OK to the caller. A network
     * failure, or any exception while reading the reply such as a missing user or token object,
     * falls back to opening the main screen.
     */
    private void getPersomUserCenterInfo() {
        UserApi.getUserInfo(BtApplication.getInstance().getUserInfo().getAccess_token(), new BtHttpCallBack() {
            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                Log.e(TAG, msg);
                IntentUtil.startActivity(PersonLoginActivity.this, MainActivity_.class);
                finish();
            }

            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                try {
                    ThirdLoginResp resp = JSON.parseObject(data, ThirdLoginResp.class);
                    BtApplication.getInstance().getUserInfo().setUid(resp.getUser().getId());
                    BtApplication.getInstance().getUserInfo().setAvatar(resp.getUser().getAvatar());
                    BtApplication.getInstance().getUserInfo().setUsername(resp.getUser().getUsername());
                    BtApplication.getInstance().getUserInfo().setAccess_token(resp.getToken().getAccess_token());
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    IntentUtil.startActivity(PersonLoginActivity.this, MainActivity_.class);
                    finish();
                }
            }
        });
    }

    @Click({R.id.login_btn, R.id.btn_register, R.id.login_forget, R.id.weibo_login, R.id.qq_login, R.id.wechat_login})
    void click(View view) {
        // Password recovery and registration open new screens over this one. The three social
        // buttons hand off to their helpers, whose results come back through onActivityResult.
        switch (view.getId()) {
            case R.id.login_forget:
                IntentUtil.startActivity(PersonLoginActivity.this, PersonFindPasswordActivity_.class);
                break;

            case R.id.login_btn:
                login();
                break;
            case R.id.weibo_login:
                weiboLoginHelper.requestLogin();
                break;
            case R.id.qq_login:
                tencentQQLoginHelper.requestLogin();
                break;
            case R.id.wechat_login:
                WeChatUtils.requestLogin(this);
                break;
            case R.id.btn_register:
                IntentUtil.startActivity(PersonLoginActivity.this, PersonRegister1Activity_.class);
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        // The listeners on both fields call this, so the button is enabled only while both fields
        // are non-empty. For example, a typed password with an empty username keeps it disabled.
        if (userNameEditText.getText().toString().equals("") || passwordEditText.getText().toString().equals("")) {
            login.setEnabled(false);
        } else {
            login.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to both social login helpers, in this order, before the
        // base class handles it.
        tencentQQLoginHelper.resultHandle(requestCode, resultCode, data);
        weiboLoginHelper.resultHandle(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}

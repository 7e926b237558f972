/*
 * Second step of email sign-up: reads the email and password passed in the "bundle" extra, takes a
 * username, then chains three requests: fetch an allow token, register with it, then hand the
 * returned access token to the forum. Only when the last request succeeds does it open the main
 * screen and close itself. The loading dialog is shown before the first request and hidden on each
 * failure path and on final success.
 */
package com.zalbera.module.person.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.controller.BaseActivity;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.person.bean.RegisterData;
import com.zalbera.module.person.bean.Token;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 注册第二步：填写用户名，用第一步的邮箱和密码注册，注册成功后直接登录
 */
@EActivity(R.layout.activity_person_register2)
public class PersonRegister2Activity extends BaseActivity {
    @ViewById(R.id.register_username)
    EditText usernameEditText;
    private String email;
    private String password;

    @AfterViews
    void init() {
        getSupportActionBar().setTitle("注册");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without the "bundle" extra this is null and the next line throws, so the starting screen
        // must always supply it.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        email = bundle.getString("email");
        password = bundle.getString("password");
    }

    @Click(R.id.register_btn)
    void register() {
        // Trimming makes a username of only spaces count as empty, so it never reaches the server.
        final String username = usernameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showErrorSuperToast("用户名不能为空");
            return;
        }
        showLoadingDialog();
        // The register call needs the token from this request; once it succeeds, registerCallBack
        // continues the chain and takes over hiding the dialog.
        UserApi.getAllowToken(new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                Token token = JSON.parseObject(data, Token.class);
                UserApi.register(token.getAccess_token(), email, password, username, registerCallBack);
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                ToastUtil.showErrorSuperToast(R.string.cannot_connect_internet);
                hideLoadingDialog();
            }
        });
    }

    /**
     * Result handler for the register call; it is kept in a field so the token callback above can
     * pass it on.
     */
    private BtHttpCallBack registerCallBack = new BtHttpCallBack() {
        @Override
        public void onSucceed(String data) {
            RegisterData registerData = JSON.parseObject(data, RegisterData.class);
            // The server can answer with HTTP success but an errors field; that case is handled
            // before user and token are read, so those getters are only reached on a real success.
            if (registerData.getErrors() != null) {
                ToastUtil.showErrorSuperToast(registerData.getErrors().toString());
                hideLoadingDialog();
                return;
            }
            // The global user info is filled in before the forum step, so it is already set even
            // if that step fails.
            BtApplication.getInstance().getUserInfo().setUid(registerData.getUser().getId());
            BtApplication.getInstance().getUserInfo().setAvatar(registerData.getUser().getAvatar());
            BtApplication.getInstance().getUserInfo().setUsername(registerData.getUser().getUsername());
            BtApplication.getInstance().getUserInfo().setAccess_token(registerData.getToken().getAccess_token());
            BtApplication.getInstance().getUserInfo().setRefresh_token(registerData.getToken().getRefresh_token());
            // The screen moves on only after the forum accepts the token; on failure the user
            // stays here with an error tip.
            ForumApi.addTokenToForum(registerData.getToken().getAccess_token(), new BtHttpCallBack() {
                @Override
                public void onSucceed(String data) {
                    ToastUtil.showSuperToast(getString(R.string.login_success));
                    hideLoadingDialog();
                    IntentUtil.startActivity(PersonRegister2Activity.this, MainActivity_.class);
                    finish();
                }

                @Override
                public void onFailed(Throwable throwable, String msg) {
                    ToastUtil.showErrorSuperToast(getString(R.string.login_error_tip));
                    hideLoadingDialog();
                }
            });
        }

        @Override
        public void onFailed(Throwable throwable, String msg) {
            // Falls back to a fixed text when the callback gets no message.
            ToastUtil.showErrorSuperToast(TextUtils.isEmpty(msg) ? "注册失败" : msg);
            hideLoadingDialog();
        }
    };
}

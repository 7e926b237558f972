/*
 * Completes sign-up for a third-party account that has no site account yet. The "bundle" extra
 * carries a site token and a serialized ThirdUserInfo, whose username and avatar prefill the form.
 * The register button sends the chosen username with the third-party owner fields in one request,
 * stores the returned user and access token on the application object, then hands the token to the
 * forum before opening the main screen. The bind button instead forwards the same bundle to the
 * account-linking screen and closes this one.
 */
package com.zalbera.module.person.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.person.bean.RegisterData;
import com.zalbera.module.person.bean.ThirdUserInfo;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 第三方账号还未关联本站账号：用第三方资料注册新账号，或转到绑定已有账号
 */
@EActivity(R.layout.activity_person_third_register)
public class PersonThirdRegisterActivity extends SlideFinshBaseActivity {
    @ViewById(R.id.head_pic)
    ImageView headPic;
    @ViewById(R.id.register_username)
    EditText usernameEditText;
    private String zalberaToken;
    private ThirdUserInfo userInfo;

    @AfterViews
    void init() {
        getSupportActionBar().setTitle("完善资料");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle b = getIntent().getBundleExtra("bundle");
        zalberaToken = b.getString("zalberaToken");
        // The cast requires the sender to store a ThirdUserInfo under "userinfo"; userInfo must be
        // non-null because the next lines and the register request read it.
        userInfo = (ThirdUserInfo) b.getSerializable("userinfo");
        usernameEditText.setText(userInfo.getUsername());
        ImageLoader.getInstance().displayImage(userInfo.getAvatar(), headPic);
    }

    /**
     * One handler serves both buttons; the view id picks the path.
     */
    @Click({R.id.register_btn, R.id.bind_account})
    void click(View v) {
        if (v.getId() == R.id.bind_account) {
            // The unchanged bundle is passed on so the linking screen gets the same token and
            // third-party data; finish removes this screen so Back does not return to it.
            IntentUtil.startActivity(this, PersonConnectThirdActivity_.class, getIntent().getBundleExtra("bundle"));
            finish();
            return;
        }
        // The prefilled name may have been edited; only an empty or all-space value is rejected.
        String username = usernameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showErrorSuperToast("用户名不能为空");
            return;
        }
        showLoadingDialog();
        // Avatar and owner fields come from the third-party profile, not from the form; only the
        // username is user input.
        UserApi.thirdRegister(zalberaToken, username, userInfo.getAvatar(), userInfo.getOwner(),
                userInfo.getOwner_token(), userInfo.getOwner_uid(), userInfo.getUnionid(), new BtHttpCallBack() {
                    @Override
                    public void onSucceed(String data) {
                        RegisterData registerData = JSON.parseObject(data, RegisterData.class);
                        // An errors field means the server rejected the sign-up despite HTTP
                        // success; its text is shown as is.
                        if (registerData.getErrors() != null) {
                            ToastUtil.showErrorSuperToast(registerData.getErrors().toString());
                            hideLoadingDialog();
                            return;
                        }
                        BtApplication.getInstance().getUserInfo().setUid(registerData.getUser().getId());
                        BtApplication.getInstance().getUserInfo().setAvatar(registerData.getUser().getAvatar());
                        BtApplication.getInstance().getUserInfo().setUsername(registerData.getUser().getUsername());
                        BtApplication.getInstance().getUserInfo().setAccess_token(registerData.getToken().getAccess_token());
                        // The loading dialog stays up until the forum step ends.
                        addTokenToForum(registerData.getToken().getAccess_token());
                    }

                    @Override
                    public void onFailed(Throwable throwable, String msg) {
                        ToastUtil.showErrorSuperToast(TextUtils.isEmpty(msg) ? "注册失败" : msg);
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Final step of the chain: hides the dialog in both outcomes, but opens the main screen and
     * finishes only on success.
     */
    private void addTokenToForum(String accessToken) {
        ForumApi.addTokenToForum(accessToken, new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                ToastUtil.showSuperToast(getString(R.string.login_success));
                hideLoadingDialog();
                IntentUtil.startActivity(PersonThirdRegisterActivity.this, MainActivity_.class);
                finish();
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                ToastUtil.showErrorSuperToast("登录失败");
                hideLoadingDialog();
            }
        });
    }
}

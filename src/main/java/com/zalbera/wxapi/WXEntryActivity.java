/*
 * Finishes a WeChat login after the WeChat app returns its authorization result, and either signs
 * the user in or sends them on to register. The response is accepted only if its state matches the
 * one WeChatUtils.requestLogin generated. It then runs a chain of asynchronous callbacks: exchange
 * the code for a WeChat token, fetch the WeChat profile, get an app token, then call the
 * third-party login. On success the user is stored application-wide, the token is registered with
 * the forum and the main screen opens. On login failure the WeChat profile and app token go to the
 * third-party registration screen, built from fields saved by the earlier steps.
 */
package com.zalbera.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.controller.BaseActivity;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.person.bean.ThirdLoginResp;
import com.zalbera.module.person.bean.ThirdUserInfo;
import com.zalbera.module.person.bean.Token;
import com.zalbera.module.person.controller.PersonThirdRegisterActivity_;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.ToastUtil;
import com.zalbera.wxapi.bean.WXTokenResp;
import com.zalbera.wxapi.bean.WXUserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXEntryActivity extends BaseActivity {
    /**
     * When onActivityResult receives this request code, the activity finishes.
     */
    private static int REGISTER_CODE = 1100;
    /**
     * Set by getAllowToken so that the registration screen can still use the app token if
     * third-party login fails.
     */
    private String zalberaToken;
    /**
     * This field and userInfo are filled by the first two steps of the chain; loginCallBack's
     * failure branch reads both, which works because thirdLogin is only called after both are set.
     */
    private WXTokenResp wxTokenResp;
    private WXUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("微信");
        // onCreate handles the intent that launched the activity; onNewIntent handles later
        // deliveries to the same instance.
        handleIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Log.e(TAG, "handleIntent");
        SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
        String expectedState = WeChatUtils.loginState;
        // A null expected state means no login is pending or its state was already used, so the
        // response is rejected; any nonzero errCode, such as a user refusal, also just closes the
        // screen.
        if (resp.errCode == 0 && expectedState != null && expectedState.equals(resp.state)) {
            // Clearing the state makes it single-use, so delivering the same response a second
            // time fails the check.
            WeChatUtils.loginState = null;
            Log.e(TAG, "用户同意");
            getAccessToken(resp.code);
        } else {
            finish();
        }
        // Runs on both branches, even after finish() has been requested.
        Log.e(TAG, resp.toString());
    }

    private void getAccessToken(String code) {
        // The loading dialog stays up through the following requests; the failure paths further
        // down hide it.
        showLoadingDialog();
        UserApi.getWechatAccessToken(code, new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                wxTokenResp = JSON.parseObject(data, WXTokenResp.class);
                // WeChat reports errors through the errcode field of a normal response, so a null
                // errcode is the success test here.
                if (wxTokenResp.getErrcode() == null) {
                    getUserInfo(wxTokenResp.getOpenid(), wxTokenResp.getAccess_token());
                } else {
                    finish();
                }
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                ToastUtil.showErrorSuperToast(R.string.cannot_connect_internet);
                finish();
            }
        });
    }

    private void getUserInfo(final String openid, final String access_token) {
        // The access token is passed before the openid, the reverse of this method's own parameter
        // order.
        UserApi.getWechatUserInfo(access_token, openid, new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                Log.e(TAG, data);
                userInfo = JSON.parseObject(data, WXUserInfo.class);
                if (userInfo.getErrcode() == null) {
                    Log.e(TAG, userInfo.toString());
                    // The openid serves as the third-party uid and the WeChat access token as the
                    // third-party token.
                    loginToZalbera(access_token, openid, userInfo.getUnionid());
                } else {
                    hideLoadingDialog();
                    finish();
                }
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                ToastUtil.showErrorSuperToast(R.string.cannot_connect_internet);
                hideLoadingDialog();
                finish();
            }
        });

    }

    private void loginToZalbera(final String thrid_token, final String uid, final String unionid) {
        showLoadingDialog();
        UserApi.getAllowToken(new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                Token token = JSON.parseObject(data, Token.class);
                // Kept in a field because loginCallBack may need it for the registration fallback.
                zalberaToken = token.getAccess_token();
                Log.e(TAG, "uid=" + uid);
                // "weixin" names the provider; the registration fallback uses the same value as
                // the owner.
                UserApi.thirdLogin(token.getAccess_token(), "weixin", thrid_token, uid, unionid, loginCallBack);
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                ToastUtil.showErrorSuperToast("登录失败");
                hideLoadingDialog();
                finish();
            }
        });
    }

    /**
     * Any failure of thirdLogin, including a network error, is treated as an unbound WeChat
     * account and leads to registration instead of an error message.
     */
    private BtHttpCallBack loginCallBack = new BtHttpCallBack() {
        @Override
        public void onSucceed(String data) {
            super.onSucceed(data);
            Log.e(TAG, "第三方登录成功");
            //第三方登录成功
            ThirdLoginResp resp = JSON.parseObject(data, ThirdLoginResp.class);
            Token token = resp.getToken();
            // These writes go into the application-wide user info, so the login state is visible
            // outside this activity before the forum step completes.
            BtApplication.getInstance().getUserInfo().setUid(resp.getUser().getId());
            BtApplication.getInstance().getUserInfo().setAvatar(resp.getUser().getAvatar());
            BtApplication.getInstance().getUserInfo().setUsername(resp.getUser().getUsername());
            BtApplication.getInstance().getUserInfo().setAccess_token(resp.getToken().getAccess_token());
            // Login only finishes once the forum accepts the app token.
            addTokenToForum(token.getAccess_token());
        }

        @Override
        public void onFailed(Throwable throwable, String msg) {
            super.onFailed(throwable, msg);
            Log.e(TAG, "第三方登录失败");
            //第三方登录接口错误，
            ThirdUserInfo thirdUserInfo = new ThirdUserInfo();
            // The profile comes from the getUserInfo step and the token and openid from the
            // getAccessToken step.
            thirdUserInfo.setAvatar(userInfo.getHeadimgurl());
            thirdUserInfo.setOwner("weixin");
            thirdUserInfo.setOwner_token(wxTokenResp.getAccess_token());
            thirdUserInfo.setOwner_uid(wxTokenResp.getOpenid());
            thirdUserInfo.setUsername(userInfo.getNickname());
            thirdUserInfo.setUnionid(userInfo.getUnionid());
            Bundle bundle = new Bundle();
            // The registration screen reads the bundle keys "userinfo" and "zalberaToken".
            bundle.putSerializable("userinfo", thirdUserInfo);
            bundle.putString("zalberaToken", zalberaToken);
            IntentUtil.startActivity(WXEntryActivity.this, PersonThirdRegisterActivity_.class, bundle);
            hideLoadingDialog();
            finish();
        }
    };

    private void addTokenToForum(String access_token) {
        ForumApi.addTokenToForum(access_token, new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                Log.e(TAG, data);
                ToastUtil.showSuperToast(getString(R.string.login_success));
                IntentUtil.startActivity(WXEntryActivity.this, MainActivity_.class);
                finish();
                hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                Log.e(TAG, msg);
                ToastUtil.showErrorSuperToast("登录失败");
                // This failure path does not finish the activity, and the user fields already
                // written by loginCallBack stay in place.
                hideLoadingDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REGISTER_CODE) {
            finish();
        }
    }
}

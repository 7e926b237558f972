/*
 * Signs a user in with Weibo for a BaseActivity and then logs them into the app's own backend. It
 * also provides a static helper that shares a post to Weibo. requestLogin starts SSO
 * authorization, and the host activity must forward onActivityResult to resultHandle so the SDK
 * can reach AuthListener. A valid Weibo token is saved, an app token is fetched, and thirdLogin is
 * called. On success the global user info is filled and the token is added to the forum before
 * MainActivity_ opens. If thirdLogin fails, the Weibo profile is fetched and handed to the
 * third-party registration screen instead.
 */
package com.zalbera.wbapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.controller.BaseActivity;
import com.zalbera.module.common.controller.MainActivity;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.person.bean.ThirdLoginResp;
import com.zalbera.module.person.bean.ThirdUserInfo;
import com.zalbera.module.person.bean.Token;
import com.zalbera.module.person.controller.PersonThirdRegisterActivity_;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.ToastUtil;
import com.zalbera.wbapi.bean.ErrorInfo;
import com.zalbera.wbapi.bean.User;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class WeiboLoginHelper {
	private String TAG = WeiboLoginHelper.class.getSimpleName();
	/** 微博 Web 授权类，提供登陆等功能 */
	private AuthInfo mAuthInfo;

	/** 授权认证信息 */
	private Oauth2AccessToken mAccessToken;

	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;

	/** 用于获取用户信息的接口 */
	private UsersAPI mUsersAPI;

	/**
	 * Static, and replaced on every shareToWeibo call.
	 */
	private static IWeiboShareAPI weiboShareAPI;
	private BaseActivity activity;
	/**
	 * App token from getAllowToken, kept so the registration screen can receive it if thirdLogin
	 * fails.
	 */
	private String zalberaToken;

	public WeiboLoginHelper(BaseActivity activity) {
		this.activity = activity;
		// 创建微博实例
		mAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Bound to this activity, so the same activity's onActivityResult must call resultHandle.
		mSsoHandler = new SsoHandler(activity, mAuthInfo);
	}

	public void requestLogin() {
		// Without the Weibo app installed, no authorization is attempted and only a toast is
		// shown.
		if (mSsoHandler.isWeiboAppInstalled()) {
			mSsoHandler.authorize(new AuthListener());
		} else {
			ToastUtil.showSuperToast(R.string.not_install_weibo);
		}
	}

	/**
	 * 微博认证授权回调类
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// When the session is invalid, the backend login is skipped, and any returned "code"
			// is shown in a toast instead.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// Stored before the backend login so that shareToWeibo can later read it through
				// AccessTokenKeeper.
				AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
				loginToZalbera(mAccessToken);
			} else {
				String code = values.getString("code");
				if (!TextUtils.isEmpty(code))
					ToastUtil.showSuperToast("授权失败\nObtained the code: " + code);
			}
		}

		@Override
		public void onCancel() {
			ToastUtil.showErrorSuperToast("取消授权");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e(TAG, e.getMessage());
			ToastUtil.showErrorSuperToast("授权过程出现异常");
		}

	}

	public void resultHandle(int requestCode, int resultCode, Intent data) {
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void loginToZalbera(final Oauth2AccessToken mAccessToken) {
		// The loading dialog shown here is hidden by the later failure, registration or forum
		// callbacks.
		activity.showLoadingDialog();
		UserApi.getAllowToken(new BtHttpCallBack() {

			@Override
			public void onSucceed(String result) {
				super.onSucceed(result);
				Token token = JSON.parseObject(result, Token.class);
				// Saved before thirdLogin because the registration path in mListener reads it
				// after a failed third-party login.
				zalberaToken = token.getAccess_token();
				UserApi.thirdLogin(token.getAccess_token(), "weibo", mAccessToken.getToken(), mAccessToken.getUid(), null, loginCallBack);
			}

			@Override
			public void onFailed(Throwable throwable, String error) {
				super.onFailed(throwable, error);
				ToastUtil.showErrorSuperToast("登录失败");
				activity.hideLoadingDialog();
			}

		});
	}

	/**
	 * Shared callback for thirdLogin. Its failure path reads the mAccessToken field set in
	 * AuthListener.onComplete, not the method parameter.
	 */
	private BtHttpCallBack loginCallBack = new BtHttpCallBack() {
		@Override
		public void onSucceed(String result) {
			super.onSucceed(result);
			Log.e(TAG, result);
			ThirdLoginResp resp = JSON.parseObject(result, ThirdLoginResp.class);
			Token token = resp.getToken();
			// Fills the application-wide user info with id, avatar, name and backend token before
			// the forum call.
			BtApplication.getInstance().getUserInfo()
					.setUid(resp.getUser().getId());
			BtApplication.getInstance().getUserInfo()
					.setAvatar(resp.getUser().getAvatar());
			BtApplication.getInstance().getUserInfo()
					.setUsername(resp.getUser().getUsername());
			BtApplication.getInstance().getUserInfo()
					.setAccess_token(resp.getToken().getAccess_token());

			// The dialog is hidden inside addTokenToForum's callbacks, not here.
			addTokenToForum(token.getAccess_token());
		}

		@Override
		public void onFailed(Throwable throwable, String error) {
			// A failed third-party login leads to fetching the Weibo profile for registration.
			super.onFailed(throwable, error);
			// 获取用户信息接口
			mUsersAPI = new UsersAPI(activity, "YOUR_WEIBO_APP_KEY", mAccessToken);
			// The Weibo uid must be numeric, because Long.parseLong throws on anything else.
			long uid = Long.parseLong(mAccessToken.getUid());
			mUsersAPI.show(uid, mListener);
		}
	};

	private void addTokenToForum(String access_token) {
		ForumApi.addTokenToForum(access_token, new BtHttpCallBack() {
			@Override
			public void onSucceed(String result) {
				super.onSucceed(result);
				Log.e(TAG, result);
				ToastUtil.showSuperToast(activity
						.getString(R.string.login_success));
				IntentUtil.startActivity(activity,
						MainActivity_.class);
				// MainActivity_ is started in both cases. Other activities are finished, while an
				// existing MainActivity only refreshes its person fragment.
				if (!(activity instanceof MainActivity)) {
					activity.finish();
				} else {
					((MainActivity) activity).updatePersonFragment();
				}
				activity.hideLoadingDialog();
			}

			@Override
			public void onFailed(Throwable throwable, String error) {
				super.onFailed(throwable, error);
				Log.e(TAG, error);
				ToastUtil.showErrorSuperToast("登录失败");
				activity.hideLoadingDialog();
			}
		});
	}

	/**
	 * 微博 OpenAPI 回调接口。
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty response skips navigation but still hides the dialog below.
			if (!TextUtils.isEmpty(response)) {
				Log.e(TAG, response);
				// 调用 User#parse 将JSON串解析成User对象
				User user = User.parse(response);
				if (user != null) {
					// Builds the registration payload from the Weibo profile plus the Weibo token
					// and uid.
					ThirdUserInfo userInfo = new ThirdUserInfo();
					userInfo.setAvatar(user.avatar_hd);
					userInfo.setOwner("weibo");
					userInfo.setOwner_token(mAccessToken.getToken());
					userInfo.setOwner_uid(mAccessToken.getUid());
					userInfo.setUsername(user.screen_name);
					Bundle bundle = new Bundle();
					// The registration screen must read these same "userinfo" and "zalberaToken"
					// keys.
					bundle.putSerializable("userinfo", userInfo);
					bundle.putString("zalberaToken", zalberaToken);
					IntentUtil.startActivity(activity,
							PersonThirdRegisterActivity_.class, bundle);
				} else {
					// If the profile cannot be parsed, the raw response text is shown to the user.
					Toast.makeText(activity, response, Toast.LENGTH_LONG)
							.show();
				}
			}
			activity.hideLoadingDialog();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e(TAG, e.getMessage());
			// The exception message is parsed into ErrorInfo, and its text is shown to the user.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(activity, info.toString(), Toast.LENGTH_LONG).show();
			activity.hideLoadingDialog();
		}
	};
	
	/**
	 * The context must be an Activity, because it is cast for sendRequest below.
	 */
	public static void shareToWeibo(Context context, String url, String title,
			String desc, Bitmap thumb) {
		weiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
		if (!weiboShareAPI.isWeiboAppInstalled()) {
			ToastUtil.showSuperToast(context
					.getString(R.string.not_install_weibo));
		} else {
			weiboShareAPI.registerApp();

			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

			TextObject textObject = new TextObject();
			// %1$s takes the title and %2$s the url, and desc is not used in the text.
			textObject.text = String.format(
					"【%1$s】（分享自 @示例应用 客户端）帖子链接%2$s", title, url);
			weiboMessage.textObject = textObject;

			// The thumbnail is optional, and the message is sent as text only when it is null.
			if (null != thumb) {
				ImageObject imageObject = new ImageObject();
				imageObject.setImageObject(thumb);
				weiboMessage.imageObject = imageObject;
			}

			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// The current time in milliseconds serves as the transaction id for this request.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
					"https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			// Reads the saved Weibo token and passes an empty string when none is stored.
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(BtApplication.getInstance());
			String token="";
			if (accessToken!=null){
				token=accessToken.getToken();
			}
			weiboShareAPI.sendRequest((Activity) context, request, authInfo,token,
					new WeiboAuthListener() {

						@Override
						public void onWeiboException(WeiboException e) {
						}

						@Override
						public void onComplete(Bundle bundle) {
							Oauth2AccessToken newToken = Oauth2AccessToken
									.parseAccessToken(bundle);
							// Saves whatever token the SDK returns, so later shares can reuse it.
							AccessTokenKeeper.writeAccessToken(
									BtApplication.getInstance(), newToken);
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	
}

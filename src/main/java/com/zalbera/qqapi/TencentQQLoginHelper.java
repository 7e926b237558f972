/*
 * Drives QQ sign-in for a BaseActivity, hands the result to the app's own account service, and
 * adds static helpers for sharing to QQ and Qzone. requestLogin starts the SDK login, and the
 * SDK's answer reaches qqListener either directly or through resultHandle from the activity's
 * onActivityResult. qqListener stores the token and openid on the shared Tencent instance.
 * loginToZalbera then fetches a token from UserApi.getAllowToken and calls thirdLogin. A known
 * account goes on to addTokenToForum and the main screen, while a failed thirdLogin falls back to
 * getUserInfo and the register screen. The static tencent field is shared by every instance and by
 * the share methods.
 */
package com.zalbera.qqapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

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
import com.zalbera.qqapi.bean.QQUserInfo;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.ToastUtil;
import com.tencent.connect.UserInfo;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class TencentQQLoginHelper {

	public static final String AppID = "YOUR_QQ_APP_ID";

	public static final String AppKey = "YOUR_QQ_APP_KEY";

	/**
	 * Created lazily by getTencent with the application context, so one SDK instance outlives any
	 * single activity.
	 */
	private static Tencent tencent;

	public static Tencent getTencent() {
		if (tencent != null)
			return tencent;
		else
			tencent = Tencent.createInstance(AppID, BtApplication.getInstance());
		return tencent;
	}

	public static final String TAG = "TencentQQUtils";

	/**
	 * Serves as the SDK's host activity and shows and hides the loading dialog across the
	 * asynchronous login chain.
	 */
	private BaseActivity activity;

	public TencentQQLoginHelper(BaseActivity activity) {
		this.activity = activity;
		tencent = getTencent();
	}

	public void requestLogin() {
		Log.e(TAG, "requestLogin");
		// When the device can't do SSO login, only a toast is shown and no listener fires.
		if (tencent.isSupportSSOLogin(activity)) {
			tencent.login(activity, "all", qqListener);
		} else {
			ToastUtil.showSuperToast(activity.getString(R.string.not_install_qq));
		}
	}

	public void requestLogout(Activity a) {
		tencent.logout(a);

	}

	/**
	 * 登录返回结果处理
	 */
	private IUiListener qqListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			Log.e(TAG, "qqListener");
			if (response != null) {
				// The SDK delivers the login result as a JSONObject. The token and openid are
				// copied onto tencent first because loginToZalbera reads them back from there.
				JSONObject jsonResponse = (JSONObject) response;
				initOpenidAndToken(jsonResponse);
				loginToZalbera(tencent.getAccessToken(), tencent.getOpenId());
			} else {
				ToastUtil.showErrorSuperToast("登录失败");
				return;
			}
		}

		// Cancel and error are ignored here; the loading dialog is opened only later in
		// loginToZalbera, so nothing needs hiding yet.
		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError uiError) {
		}
	};

	/**
	 * getString throws when a key is absent, and the catch then leaves tencent's earlier token and
	 * openid in place. Values are stored only when all three are non-empty.
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				tencent.setAccessToken(token, expires);
				tencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfo() {

		// Needs the QQ token already set on tencent, which initOpenidAndToken provides earlier in
		// the chain.
		UserInfo qqUserInfo = new UserInfo(activity, tencent.getQQToken());
		qqUserInfo.getUserInfo(new IUiListener() {
			@Override
			public void onComplete(Object o) {
				// Reached from loginCallBack.onFailed, after getAllowToken has set zalberaToken.
				// The register screen receives that token with the QQ profile.
				Log.e(TAG, o.toString());
				QQUserInfo qqInfo = JSON.parseObject(o.toString(), QQUserInfo.class);
				ThirdUserInfo userInfo = new ThirdUserInfo();
				userInfo.setAvatar(qqInfo.getFigureurl_qq_2());
				userInfo.setOwner("qq");
				// Owner token and uid are read from the same tencent fields that were sent to
				// thirdLogin.
				userInfo.setOwner_token(tencent.getAccessToken());
				userInfo.setOwner_uid(tencent.getOpenId());
				userInfo.setUsername(qqInfo.getNickname());
				Bundle budle = new Bundle();
				budle.putSerializable("userinfo", userInfo);
				budle.putString("zalberaToken", zalberaToken);
				IntentUtil.startActivity(activity, PersonThirdRegisterActivity_.class, budle);
				// Each of the three outcomes hides the loading dialog opened in loginToZalbera,
				// because thirdLogin's failure path leaves it open.
				activity.hideLoadingDialog();
			}

			@Override
			public void onError(UiError uiError) {
				ToastUtil.showErrorSuperToast("登录失败");
				activity.hideLoadingDialog();
			}

			@Override
			public void onCancel() {
				activity.hideLoadingDialog();
			}
		});
	}

	public void resultHandle(int requestCode, int resultCode, Intent data) {
		// Only this pair of request and result codes is forwarded; any other activity result is
		// ignored here. The SDK then reports through qqListener as it does for a direct login.
		if (requestCode == 10100 && resultCode == 10101) {
			Tencent.handleResultData(data, qqListener);
			Log.d(TAG, "-->onActivityResult handle logindata");
		}
	}

	/**
	 * Set by getAllowToken's success and read by getUserInfo; it is null until the first success.
	 */
	private String zalberaToken;

	private void loginToZalbera(final String thrid_token, final String uid) {
		// The dialog opened here stays up through getAllowToken, thirdLogin and then either
		// addTokenToForum or getUserInfo, and every end of that chain hides it.
		activity.showLoadingDialog();
		// 向返回美骑请求授权
		UserApi.getAllowToken(new BtHttpCallBack() {
			@Override
			public void onSucceed(String t) {
				super.onSucceed(t);
				Token token = JSON.parseObject(t, Token.class);
				// Kept in the field so that getUserInfo can pass it to the register screen if
				// thirdLogin fails.
				zalberaToken = token.getAccess_token();
				Log.e(TAG, "uid=" + uid);

				 // The token just obtained authorises the call, "qq" names the provider, and the
				 // QQ access token and openid follow.
				 UserApi.thirdLogin(token.getAccess_token(), "qq",
				 thrid_token, uid,
				 null, loginCallBack);
			}

			@Override
			public void onFailed(Throwable t, String strMsg) {
				super.onFailed(t, strMsg);
				ToastUtil.showErrorSuperToast("登录失败");
				activity.hideLoadingDialog();
			}
		});
	}

	private void addTokenToForum(String access_token) {
		ForumApi.addTokenToForum(access_token, new BtHttpCallBack() {
			@Override
			public void onSucceed(String t) {
				super.onSucceed(t);
				Log.e(TAG, t);
				ToastUtil.showSuperToast(activity.getString(R.string.login_success));
				// MainActivity is started even from MainActivity itself. In that case the activity
				// is kept and only its person fragment is refreshed, while any other screen
				// finishes.
				IntentUtil.startActivity(activity, MainActivity_.class);
				if (!(activity instanceof MainActivity)) {
					activity.finish();
				} else {
					((MainActivity) activity).updatePersonFragment();
				}
				activity.hideLoadingDialog();
			}

			@Override
			public void onFailed(Throwable t, String strMsg) {
				super.onFailed(t, strMsg);
				Log.e(TAG, strMsg);
				ToastUtil.showErrorSuperToast("登录失败");
				activity.hideLoadingDialog();
			}
		});
	}

	private BtHttpCallBack loginCallBack = new BtHttpCallBack() {
		@Override
		public void onSucceed(String t) {
			super.onSucceed(t);
			Log.e(TAG, "第三方登录成功");
			// User id, avatar, name and access token are copied into the application-wide user
			// info before the forum call, so they are set even if addTokenToForum fails.
			ThirdLoginResp loginResp = JSON.parseObject(t, ThirdLoginResp.class);
			Token token = loginResp.getToken();
			BtApplication.getInstance().getUserInfo().setUid(loginResp.getUser().getId());
			BtApplication.getInstance().getUserInfo().setAvatar(loginResp.getUser().getAvatar());
			BtApplication.getInstance().getUserInfo().setUsername(loginResp.getUser().getUsername());
			BtApplication.getInstance().getUserInfo().setAccess_token(loginResp.getToken().getAccess_token());
			addTokenToForum(token.getAccess_token());
		}

		@Override
		public void onFailed(Throwable t, String strMsg) {
			super.onFailed(t, strMsg);
			Log.e(TAG, "第三方登录失败");
			// A failed thirdLogin leads to fetching the QQ profile and opening registration
			// instead of finishing the login.
			getUserInfo();
		};
	};

	/**
	 * 调用qq分享 如需添加回调函数，可增加IuiListener参数
	 */
	public static void qqShare(final Context context, String targetUrl, String title, String imageUrl, String summary) {
		// targetUrl is always put, while title, imageUrl and summary are put only when non-empty;
		// appName and req_type are fixed.
		final Bundle bundle = new Bundle();
		bundle.putString("targetUrl", targetUrl);
		if (!TextUtils.isEmpty(title))
			bundle.putString("title", title);
		if (!TextUtils.isEmpty(imageUrl))
			bundle.putString("imageUrl", imageUrl);
		if (!TextUtils.isEmpty(summary))
			bundle.putString("summary", summary);
		bundle.putString("appName", "返回美骑");
		bundle.putInt("req_type", 1);
		// The share call is posted to the main-thread handler so it runs there whatever thread
		// calls qqShare. context must be an Activity, or the cast fails inside the runnable. The
		// null listener means no share result is reported.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				getTencent().shareToQQ((Activity) context, bundle, null);
			}
		});
	}

	public static void qzoneShare(final Context context, String targetUrl, String title, String imageUrl, String summary) {

		final Bundle params = new Bundle();
		// Unlike qqShare, targetUrl is optional here, and imageUrl is always sent as a list that
		// is empty when no image is given.
		params.putInt("req_type", 1);
		if (!TextUtils.isEmpty(title))
			params.putString("title", title);
		if (!TextUtils.isEmpty(summary))
			params.putString("summary", summary);
		if (!TextUtils.isEmpty(targetUrl))
			params.putString("targetUrl", targetUrl);
		ArrayList<String> imageUrls = new ArrayList<String>();
		if (!TextUtils.isEmpty(imageUrl))
			imageUrls.add(imageUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				getTencent().shareToQzone((Activity) context, params, null);
			}
		});
	}
}

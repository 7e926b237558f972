/*
 * Requests one user's profile: show builds GET parameters from the app key, the uid and the held
 * token, then hands them to the SDK's asynchronous runner, which reports the reply to the
 * listener.
 */
package com.zalbera.wbapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博用户接口 users/show，结果在主线程回调 listener
 */
public class UsersAPI {
	private static final String SHOW_URL = "https://api.weibo.com/2/users/show.json";

	private Context context;
	private String appKey;
	private Oauth2AccessToken accessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.context = context;
		this.appKey = appKey;
		this.accessToken = accessToken;
	}

	public void show(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters(appKey);
		params.put("uid", uid);
		// The token is read each time show runs, so accessToken must be non-null by then; a
		// constructor argument of null fails only here.
		params.put("access_token", accessToken.getToken());
		new AsyncWeiboRunner(context).requestAsync(SHOW_URL, params, "GET", listener);
	}
}

/*
 * Saves a Weibo OAuth2 token's uid, access token, refresh token and expiry time in a private
 * preferences file, and rebuilds a token from those keys. Writes use apply, which updates the
 * in-memory preferences at once and persists in the background, so a read right after a write sees
 * the new values.
 */
package com.zalbera.wbapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 在 SharedPreferences 中保存微博授权信息
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "ZALBERA_WEIBO_TOKEN";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putString("refresh_token", token.getRefreshToken())
				.putLong("expires_time", token.getExpiresTime())
				.apply();
	}

	/** 没有保存过时返回 null */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Only access_token decides whether a token exists; any other key that is missing falls
		// back to an empty string or an expiry of 0.
		if (!pref.contains("access_token"))
			return null;
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(pref.getString("uid", ""));
		token.setToken(pref.getString("access_token", ""));
		token.setRefreshToken(pref.getString("refresh_token", ""));
		token.setExpiresTime(pref.getLong("expires_time", 0));
		return token;
	}
}

/*
 * Stand-in for the QQ SDK (not the real library): QQ sign-in and share. QQ counts as installed; login signs
 * the stand-in account `account` in at once (posted to the main thread) and hands the listener
 * {access_token, expires_in, openid}. Shares are recorded in lastShareToQQ / lastShareToQzone and reported
 * as sent. Accounts: "QQ10001" (the default) and "QQ10002".
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** openid of the QQ account that login signs in */
    public static String account = "QQ10001";
    /** the last share to QQ / to Qzone, null until one is made */
    public static Bundle lastShareToQQ;
    public static Bundle lastShareToQzone;

    private String accessToken;
    private String openId;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** the token QQ gives the stand-in account with this openid */
    public static String tokenOf(String openId) {
        return "qqtoken-" + openId;
    }

    public static String nicknameOf(String openId) {
        return "qq" + openId.substring(2);
    }

    public static String avatarOf(String openId) {
        return "http://standin-avatars.example/qq/" + openId + ".png";
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return true;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("access_token", tokenOf(openId))
                            .put("expires_in", "7776000").put("openid", openId));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
        return 0;
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public QQToken getQQToken() {
        return new QQToken(accessToken, openId);
    }

    /** login here never goes through an activity result, so there is no result to hand on */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareToQQ = params;
        reportSent(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastShareToQzone = params;
        reportSent(listener);
    }

    private static void reportSent(final IUiListener listener) {
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(new JSONObject().put("ret", 0));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}

/*
 * Stand-in for the Weibo SDK (not the real library): Weibo sign-in. Weibo counts as installed; authorize
 * signs the stand-in account `account` in at once (posted to the main thread) and hands the listener the
 * Bundle {uid, access_token, expires_in, refresh_token}. Accounts: uid "5001" (the default) and "5002".
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    /** uid of the Weibo account that authorize signs in */
    public static String account = "5001";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** the token Weibo gives the stand-in account with this uid */
    public static String tokenOf(String uid) {
        return "wbtoken-" + uid;
    }

    public static String screenNameOf(String uid) {
        return "wb" + uid;
    }

    public static String avatarOf(String uid) {
        return "http://standin-avatars.example/weibo/" + uid + ".png";
    }

    public boolean isWeiboAppInstalled() {
        return true;
    }

    public void authorize(final WeiboAuthListener listener) {
        final String uid = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("uid", uid);
                values.putString("access_token", tokenOf(uid));
                values.putString("expires_in", "157679999");
                values.putString("refresh_token", "wbrefresh-" + uid);
                listener.onComplete(values);
            }
        });
    }

    /** authorize never goes through an activity result, so there is nothing to hand on */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

/*
 * Stand-in for the QQ SDK (not the real library): the QQ profile call. It needs no network: it answers,
 * on the main thread, with the profile of the stand-in account that the token belongs to, or fails while `failing`
 * is set.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    /** when set, the profile call fails as it does for a token QQ no longer accepts */
    public static boolean failing;
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String openId = token.getOpenId();
                if (failing || openId == null || !Tencent.tokenOf(openId).equals(token.getAccessToken())) {
                    listener.onError(new UiError(100030, "token invalid", null));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("nickname", Tencent.nicknameOf(openId))
                            .put("figureurl_qq_2", Tencent.avatarOf(openId)));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}

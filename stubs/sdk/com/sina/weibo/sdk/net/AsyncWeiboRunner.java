/*
 * Stand-in for the Weibo SDK (not the real library): runs a Weibo open API request. It needs no network and
 * serves users/show alone, from the stand-in accounts (see SsoHandler): the profile of `uid` when
 * `access_token` is that account's token, else Weibo's error JSON. The answer comes on the main thread.
 */
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {
    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, final WeiboParameters params, String httpMethod,
            final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String uid = params.get("uid");
                JSONObject reply = new JSONObject();
                if (!url.endsWith("/users/show.json")) {
                    reply.put("error", "not served by the stand-in");
                    reply.put("error_code", 10014);
                } else if (uid == null || !SsoHandler.tokenOf(uid).equals(params.get("access_token"))) {
                    reply.put("error", "invalid_access_token");
                    reply.put("error_code", 21332);
                } else {
                    reply.put("id", Long.parseLong(uid));
                    reply.put("idstr", uid);
                    reply.put("screen_name", SsoHandler.screenNameOf(uid));
                    reply.put("avatar_hd", SsoHandler.avatarOf(uid));
                    listener.onComplete(reply.toJSONString());
                    return;
                }
                reply.put("request", url.replaceFirst("^https?://[^/]+", ""));
                listener.onWeiboException(new WeiboException(reply.toJSONString()));
            }
        });
    }
}

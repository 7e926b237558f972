/*
 * Stand-in for the WeChat SDK (not the real library): makes the WeChat API. WeChat counts as installed.
 * A sign-in request (SendAuth.Req) starts the app's wxapi.WXEntryActivity at once (posted to the main
 * thread) with the answer SendAuth.Resp{errCode 0, the request's state, code "wxcode-" + account};
 * WeChat's web API (on the replacement server) turns that code into the token and profile of the
 * account. A share request (SendMessageToWX.Req) is recorded in lastShare and reported as sent.
 * Accounts: openid "wx-openid-1" (the default; unionid
 * "wx-union-1") and "wx-openid-2" ("wx-union-2").
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    /** openid of the WeChat account that a sign-in request signs in */
    public static String account = "wx-openid-1";
    /** the last share request, null until one is sent */
    public static SendMessageToWX.Req lastShare;

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendMessageToWX.Req) {
                    lastShare = (SendMessageToWX.Req) req;
                    return true;
                }
                if (!(req instanceof SendAuth.Req))
                    return false;
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = 0;
                resp.code = "wxcode-" + account;
                resp.state = ((SendAuth.Req) req).state;
                Bundle extras = new Bundle();
                resp.toBundle(extras);
                final Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .putExtras(extras);
                if (!(context instanceof Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                });
                return true;
            }
        };
    }
}

/*
 * Static helpers around the WeChat SDK that register the app ID, start a login authorization
 * request, and share web pages to a chat or the timeline. requestLogin stores a random state in
 * loginState; WXEntryActivity compares it with the returned state and then clears it. Each helper
 * gets a new IWXAPI from the factory instead of keeping one instance.
 */
package com.zalbera.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.zalbera.R;
import com.zalbera.utils.DrawableUtil;
import com.zalbera.utils.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatUtils {

    public static String AppID = "YOUR_WECHAT_APP_ID";
    public static String AppSecret = "YOUR_WECHAT_APP_SECRET";

    /**
     * A cryptographic generator keeps the login state unpredictable.
     */
    private static final SecureRandom STATE_RANDOM = new SecureRandom();

    /**
     * 最近一次登录请求的 state，用于校验微信返回的授权结果
     */
    static String loginState;

    public static IWXAPI getWXAPI(Context context) {
        // The third argument asks the SDK to check the app signature.
        return WXAPIFactory.createWXAPI(context, AppID, true);
    }

    /**
     * 注册微信
     *
     * @param context
     */
    public static void regToWx(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppID, true);
        api.registerApp(AppID);
    }

    /**
     * 从微信取消注册
     *
     * @param context
     */
    public static void unRegToWx(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppID, true);
        api.unregisterApp();
    }

    /**
     * @param context
     * @description 请求微信登录
     */
    public static void requestLogin(Context context) {
        IWXAPI api = getWXAPI(context);
        // If WeChat is not installed, only a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtil.showSuperToast(R.string.not_install_wechat);
        } else {
            regToWx(context);
            // 发送授权请求
            SendAuth.Req req = new SendAuth.Req();
            // The user-info scope is what allows WXEntryActivity to fetch the WeChat profile
            // later.
            req.scope = "snsapi_userinfo";
            // 130 random bits in base 32 give at most 26 characters, fewer when the leading bits
            // are zero.
            loginState = new BigInteger(130, STATE_RANDOM).toString(32);
            req.state = loginState;
            // 跳转到微信
            getWXAPI(context).sendReq(req);
        }
    }


    /**
     * 发起微信分享网页请求
     *
     * @param targetUrl     目标网页
     * @param title         分享标题
     * @param desc          分享简介
     * @param thumb         分享缩略图数据
     * @param isTimeline    分享到微信朋友圈
     */
    public static void requestShareWebpage(Context context, String targetUrl, String title, String desc, byte[] thumb, boolean isTimeline) {
        // Unlike the Bitmap variant, this method does not check whether WeChat is installed before
        // sending.
        regToWx(context);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = targetUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // The thumbnail is optional; with null, thumbData stays unset.
        if (thumb != null){
            msg.thumbData = thumb;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" followed by the current time in milliseconds, so requests
        // made in different milliseconds get distinct IDs.
        req.transaction = "webpage"+ System.currentTimeMillis();
        req.message = msg;
        // 1: 朋友圈, 0: 会话
        req.scene = isTimeline ? 1 : 0;
        getWXAPI(context).sendReq(req);
    }

    /**
     * 发起微信分享网页请求
     *
     * @param targetUrl     目标网页
     * @param title         分享标题
     * @param desc          分享简介
     * @param thumb         分享缩略图
     * @param isTimeline    分享到微信朋友圈
     */
    public static void requestShareWebpageWithBitmap(Context context, String targetUrl, String title, String desc, Bitmap thumb, boolean isTimeline) {
        IWXAPI api = getWXAPI(context);
        if (!api.isWXAppInstalled()){
            ToastUtil.showSuperToast(context.getString(R.string.not_install_wechat));
        }else {
        regToWx(context);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = targetUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        if (thumb != null){
            // setThumbImage turns the compressed bitmap into the message's thumbnail data.
            msg.setThumbImage(DrawableUtil.compressImage(thumb,100));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage"+ System.currentTimeMillis();
        req.message = msg;
        // 1: 朋友圈, 0: 会话
        req.scene = isTimeline ? 1 : 0;
        getWXAPI(context).sendReq(req);
        }
    }
}

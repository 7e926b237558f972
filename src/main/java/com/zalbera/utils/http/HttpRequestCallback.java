/*
 * Base class for HttpUtil request callbacks. Both hooks do nothing by default, so subclasses
 * override only the ones they need.
 */
package com.zalbera.utils.http;

public abstract class HttpRequestCallback {

    /*
    错误类型
     */
    public static final int NETWORK_ERROR = 0; // 网络错误
    public static final int SERVER_ERROR = 1; // 服务器错误
    public static final int PARSE_ERROR = 2; // 数据解析错误

    /*
    请求成功时的回调
     */
    public void onSucceed(String result) {

    }

    /**
     * 请求失败时的回调
     */
    public void onFailed(int type, String errorMsg) {

    }
}

/*
 * Base callback for network requests whose five hooks do nothing, so subclasses override only the
 * ones they need.
 */
package com.zalbera.overall;

/**
 * 网络请求回调，只包含常用的几个方法
 */
public abstract class BtHttpCallBack {

    public void onStart(){}

    public void onSucceed(String data){}

    public void onFailed(Throwable throwable, String msg) {}

    public void onFinish(){}

    public void onProgress(int bytesWritten,int totalSize){}
}

/*
 * Static network helper for the api classes: get and post go through Volley's shared queue from
 * HttpUtil, while upload writes a multipart body on its own thread with HttpURLConnection and
 * posts results back through a main-looper Handler. Each request is wrapped in a Call that joins
 * the shared calls list before the request starts and leaves it when its result is delivered.
 * cancelAll walks that list and drops calls whose owning activity is gone or finishing. The owner
 * comes from currentActivity, which a lifecycle callback, registered once per application
 * instance, updates on each create and resume.
 */
package com.zalbera.overall;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.zalbera.utils.http.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 供各 api 类使用的网络请求：get、post（表单）、upload（multipart）。
 * 与 HttpUtil 共用请求队列和 Cookie，回调都在主线程：onStart，然后 2xx 时 onSucceed(回复原文)，
 * 否则 onFailed(异常, 给用户看的提示)，最后 onFinish。
 */
public class HttpClient {

    /**
     * Returned by errorMsg when the body is missing, empty, longer than 300 characters or starts
     * with "<".
     */
    private static final String DEFAULT_ERROR = "网络出错了，请重新尝试";
    private static final Object TAG = "HttpClient";

    /** 发出请求时所在的界面（未知时为 null），cancelAll 只取消已关闭界面的请求 */
    private static WeakReference<Activity> currentActivity;
    /**
     * Every access synchronizes on the list itself, since calls are added, removed and cancelled
     * from several entry points.
     */
    private static final List<Call> calls = new ArrayList<Call>();
    /**
     * Compared by identity with the current application so the lifecycle callback is registered
     * once per application instance.
     */
    private static Application registeredApp;

    /** 一个未结束的请求 */
    private static class Call {
        // 正在关闭的界面（如返回时 onActivityResult 里发的请求）不算所属界面
        final WeakReference<Activity> owner = currentActivity != null && currentActivity.get() != null
                && !currentActivity.get().isFinishing() ? currentActivity : null;
        /**
         * Set once the Volley request is built; stays null for uploads, which watch canceled
         * instead.
         */
        Request<?> request;
        /**
         * Volatile because the upload worker thread reads it while cancelAll sets it on another
         * thread.
         */
        volatile boolean canceled;
    }

    public static void get(String url, Map<String, String> params, BtHttpCallBack callBack) {
        String query = encodeParams(params);
        // Appends with "&" when the URL already has a query, otherwise "?"; e.g. "a?x=1" with {p:
        // "2"} becomes "a?x=1&p=2". A null or empty map leaves the URL unchanged.
        if (query.length() > 0) url = url + (url.contains("?") ? "&" : "?") + query;
        // Null params mean getParams gives Volley no form body for GET.
        send(Request.Method.GET, url, null, callBack);
    }

    public static void post(String url, Map<String, String> params, BtHttpCallBack callBack) {
        send(Request.Method.POST, url, params, callBack);
    }

    private static void send(int method, String url, final Map<String, String> params, final BtHttpCallBack callBack) {
        // The Call is created before onStart, so cancelAll can already see it while the caller's
        // onStart runs.
        final Call call = newCall();
        callBack.onStart();
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The call leaves the list before the callbacks run, so a callback that starts a
                // new request or calls cancelAll works on a list without it.
                finish(call);
                callBack.onSucceed(s);
                callBack.onFinish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                finish(call);
                String body = null;
                // Only an HTTP error reply has a body; for timeouts or no connection body stays
                // null and the user gets the default message.
                if (error.networkResponse != null && error.networkResponse.data != null)
                    body = new String(error.networkResponse.data, Charset.forName("UTF-8"));
                callBack.onFailed(error, errorMsg(body));
                callBack.onFinish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // 回复没有声明字符集时按 UTF-8 解码
                String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
                try {
                    return Response.success(new String(response.data, charset),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.success(new String(response.data, Charset.forName("UTF-8")),
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            }
        };
        // Responses are never cached, so every call reaches the server.
        request.setShouldCache(false);
        // 不自动重发，免得提交类请求被执行两次
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        request.setTag(TAG);
        // Kept so cancelAll can cancel the Volley request itself.
        call.request = request;
        HttpUtil.getInstance().getRequestQueue().add(request);
    }

    /**
     * multipart/form-data 上传一个文件及表单字段，上传过程中回调 onProgress(已发字节, 总字节)
     */
    public static void upload(final String url, final Map<String, String> params, final String fileField,
                              final File file, final BtHttpCallBack callBack) {
        final Call call = newCall();
        // 先建好队列，以装上共用的 Cookie
        HttpUtil.getInstance().getRequestQueue();
        callBack.onStart();
        // Progress and result callbacks are posted here so they run on the main thread, as the
        // Volley listeners do.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String body = null;
                IOException exception = null;
                try {
                    // Boundary is "----zalbera" followed by the current time in milliseconds.
                    String boundary = "----zalbera" + System.currentTimeMillis();
                    // Field parts and the file part header are built in memory first so their
                    // exact size is known before connecting.
                    ByteArrayOutputStream head = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(head);
                    if (params != null) {
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            // Null values are skipped, as in encodeParams.
                            if (e.getValue() == null) continue;
                            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                                    + e.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
                            out.write(e.getValue().getBytes("UTF-8"));
                            out.write("\r\n".getBytes("UTF-8"));
                        }
                    }
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                            + "\"; filename=\"" + file.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
                    // Body length is head plus file plus closing boundary, e.g. 300 + 10000 + 40 =
                    // 10340 bytes; the cast to int means the sum must stay within
                    // Integer.MAX_VALUE.
                    final int total = (int) (head.size() + file.length() + tail.length);

                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // Fixed-length streaming sends the body without buffering it all, so the bytes
                    // written must equal total exactly.
                    conn.setFixedLengthStreamingMode(total);
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    java.io.OutputStream os = conn.getOutputStream();
                    os.write(head.toByteArray());
                    int written = head.size();
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            // Cancellation is checked before each chunk; after a cancel, writing
                            // stops and the connection is dropped below without any result
                            // callback.
                            if (call.canceled) break;
                            os.write(buf, 0, n);
                            written += n;
                            // Progress counts the head too, e.g. with a 300-byte head the first
                            // 8192-byte chunk reports 8492 of total.
                            final int done = written;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress posts already queued when the call is cancelled are
                                    // dropped here.
                                    if (!call.canceled) callBack.onProgress(done, total);
                                }
                            });
                        }
                    } finally {
                        in.close();
                    }
                    if (call.canceled) {
                        conn.disconnect();
                        return;
                    }
                    os.write(tail);
                    os.close();
                    status = conn.getResponseCode();
                    // For status 400 and above the error stream is read so the server's error text
                    // can reach errorMsg.
                    InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    // A missing stream gives "", which errorMsg turns into the default message.
                    body = is == null ? "" : readAll(is);
                    conn.disconnect();
                } catch (IOException e) {
                    // Any IOException ends the attempt; status stays 0 if it happened before a
                    // response code was read.
                    exception = e;
                }
                final int code = status;
                final String text = body;
                final IOException ex = exception;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A cancelled call was already removed by cancelAll and gets no callbacks.
                        if (call.canceled) return;
                        finish(call);
                        // Success needs both no exception and a 2xx status.
                        if (ex == null && code >= 200 && code < 300) {
                            callBack.onSucceed(text);
                        } else {
                            // A non-2xx reply without an exception is reported as an IOException
                            // with text like "HTTP 500".
                            callBack.onFailed(ex != null ? ex : new IOException("HTTP " + code), errorMsg(text));
                        }
                        callBack.onFinish();
                    }
                });
            }
        }).start();
    }

    /**
     * 取消已关闭（或正在关闭）的界面发出的请求；仍在显示的界面的请求照常完成。
     * 被取消的请求不再回调。
     */
    public static void cancelAll() {
        synchronized (calls) {
            // Walking backwards lets remove(i) drop entries without skipping the next one.
            for (int i = calls.size() - 1; i >= 0; i--) {
                Call call = calls.get(i);
                // Calls sent with no owning activity are never cancelled here.
                if (call.owner == null) continue;
                Activity owner = call.owner.get();
                // A call is cancelled when its activity has been collected, is finishing or is
                // destroyed.
                if (owner == null || owner.isFinishing() || owner.isDestroyed()) {
                    call.canceled = true;
                    // request is null for uploads; their worker thread stops on the canceled flag.
                    if (call.request != null) call.request.cancel();
                    calls.remove(i);
                }
            }
        }
    }

    private static Call newCall() {
        // Must run before new Call(), because the Call's owner field reads currentActivity when it
        // is constructed.
        registerLifecycle();
        Call call = new Call();
        synchronized (calls) {
            calls.add(call);
        }
        return call;
    }

    private static void finish(Call call) {
        synchronized (calls) {
            // Removing a call that cancelAll already removed changes nothing.
            calls.remove(call);
        }
    }

    /**
     * 记下最近创建或回到前台的界面，作为之后请求的所属界面
     */
    private static synchronized void registerLifecycle() {
        if (registeredApp == BtApplication.getInstance()) return;
        registeredApp = BtApplication.getInstance();
        // Cleared on re-registration so an activity from an earlier application instance is never
        // used as an owner.
        currentActivity = null;
        registeredApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Updated on both create and resume: a request sent from onCreate belongs to the
                // new activity, and returning to a screen makes it current again.
                currentActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 服务器回复的简短文字原样给用户看，其余（空、网页、过长）换成通用提示
     */
    private static String errorMsg(String body) {
        if (body == null) return DEFAULT_ERROR;
        String text = body.trim();
        // Short plain replies such as a server error sentence are shown as is; HTML pages and long
        // text get the default message.
        if (text.length() == 0 || text.length() > 300 || text.startsWith("<")) return DEFAULT_ERROR;
        return text;
    }

    private static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // A null map gives an empty query.
        if (params == null) return "";
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are skipped and "&" goes only between pairs; e.g. {a: "x y"} gives
                // "a=x+y".
                if (e.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this branch is not reached in practice;
            // whatever was built is still returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

    private static String readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1) bos.write(buf, 0, n);
        is.close();
        // Decoded as UTF-8 whatever charset the response declares.
        return new String(bos.toByteArray(), Charset.forName("UTF-8"));
    }
}

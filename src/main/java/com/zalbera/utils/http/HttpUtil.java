/*
 * Singleton wrapper around one lazily created Volley RequestQueue that sends GET, JSON POST and
 * form POST requests and reports each outcome to an HttpRequestCallback as a string. Every request
 * goes through addToRequestQueue, which turns caching off and tags the request so
 * cancelPendingRequests can drop all requests sharing that tag. Creating the queue also installs a
 * process-wide CookieManager that accepts all cookies, so cookies persist between requests. Empty
 * or null failure messages are replaced by a fixed fallback text.
 */
package com.zalbera.utils.http;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalbera.overall.BtApplication;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {
    private static HttpUtil instance;
    private RequestQueue requestQueue;
    private CookieManager cookieManager;

    /**
     * Default tag, used when a caller passes a null or empty tag.
     */
    private static final Object TAG = "VolleyHttpUtil";


    private HttpUtil() {

    }

    /**
     * Synchronized so that two threads making the first call still share a single instance.
     */
    public static synchronized HttpUtil getInstance() {
        if (null == instance) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /*
    GET请求，用于无参数的请求
     */
    public void sendGetRequest(String TAG, String url, final HttpRequestCallback callBack) {
        // Sends a GET with no body. The parsed JSON response is handed back through toString, and
        // every failure is reported as NETWORK_ERROR with Volley's message.
        BaseRequest jsonObjectRequest = new BaseRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        callBack.onSucceed(jsonObject.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callBack.onFailed(HttpRequestCallback.NETWORK_ERROR,getErrorMsg(volleyError.getMessage()));
                    }
                }
        );
        this.addToRequestQueue(jsonObjectRequest, TAG);
    }
    
    /*
    GET请求，用于带参数的请求
     */
    public void sendGetRequest(String TAG, String url, HashMap<String, String> paramsMap,
                               final HttpRequestCallback callBack) {
        // The query string is appended by genGetUrl, so parameter values arrive URL-encoded.
        BaseRequest jsonObjectRequest = new BaseRequest(
                Request.Method.GET,
                this.genGetUrl(url, paramsMap),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        callBack.onSucceed(jsonObject.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callBack.onFailed(HttpRequestCallback.NETWORK_ERROR,getErrorMsg(volleyError.getMessage()));
                    }
                }
        );

        this.addToRequestQueue(jsonObjectRequest, TAG);
    }

    /*
    POST请求
     */
    public void sendPostRequest(String TAG, String url, HashMap<String, String> paramsMap, final HttpRequestCallback callBack) {
        // The parameter map is serialized as the JSON request body.
        BaseRequest jsonObjectRequest = new BaseRequest(Request.Method.POST, url,
                new JSONObject(paramsMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        callBack.onSucceed(jsonObject.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("HttpUtil", volleyError.toString());
                        String json = "";
                        // 无网络或超时时没有响应体
                        int statusCode = HttpRequestCallback.NETWORK_ERROR;
                        // When the server answered, the HTTP status code replaces the type, so
                        // onFailed may receive 401 or 500 rather than one of the callback's
                        // constants. Only timeouts and no-network cases keep NETWORK_ERROR (0).
                        // The response body, decoded with the platform default charset, becomes
                        // the message.
                        if (volleyError.networkResponse != null) {
                            statusCode = volleyError.networkResponse.statusCode;
                            if (volleyError.networkResponse.data != null) {
                                json = new String(volleyError.networkResponse.data);
                            }
                        }
                        callBack.onFailed(statusCode,getErrorMsg(json));
                    }
                }
        );

        this.addToRequestQueue(jsonObjectRequest, TAG);
    }

    public void sendFormPostRequest(String TAG,String url,final HashMap<String,String> paramsMap,final HttpRequestCallback callBack){
        // Form POST: Volley encodes the map returned by getParams as the request body, and the raw
        // response string is passed through unparsed.
        StringRequest stringRequest=new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                callBack.onSucceed(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBack.onFailed(HttpRequestCallback.NETWORK_ERROR,getErrorMsg(volleyError.getMessage()));
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramsMap;
            }
        };
        this.addToRequestQueue(stringRequest, TAG);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // Caching is disabled so that every call goes to the network.
        req.setShouldCache(false);
        // A null or empty tag falls back to the class-wide TAG, so such requests can be cancelled
        // together.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        if (null == requestQueue) {
            // Installed once, just before the first queue is built. CookieHandler.setDefault is
            // JVM-wide, so HttpURLConnection-based stacks store and resend cookies from every
            // host.
            cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieManager);

            // Uses the application context so the queue does not hold on to any activity.
            requestQueue = Volley.newRequestQueue(BtApplication.getInstance());
        }

        return requestQueue;
    }

    /**
     * Maps a null or "" message to the fixed network-error text and returns any other message
     * unchanged.
     */
    private String getErrorMsg(String errorMsg){
        String msg="";
        if (errorMsg==null||errorMsg.equals("")){
            msg="网络出错了，请重新尝试";
        }else {
            msg=errorMsg;
        }
        return msg;
    }

    /**
     * A null map returns the url unchanged. Otherwise it builds url + "?" + key=value& for each
     * entry, encoding only the values in UTF-8 and turning null values into "". Entry order
     * follows HashMap iteration.
     */
    private String genGetUrl(String url, HashMap<String, String> paramsMap) {
        String finalUrl = url;
        if (null != paramsMap) {
            StringBuilder stringBuilder = new StringBuilder();
            try {
                stringBuilder.append(url).append("?");
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    String key = entry.getKey().toString();
                    String value = null == entry.getValue() ? "" : entry.getValue().toString();
                    stringBuilder.append(key).append("=").
                            append(URLEncoder.encode(value, "utf-8")).append("&");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Drops the last character: the trailing "&", or the "?" for an empty map. For
            // example, url "a" with {p:"x y"} builds "a?p=x+y&" and returns "a?p=x+y".
            finalUrl = stringBuilder.substring(0, stringBuilder.length() - 1);
        }
        return finalUrl;
    }

    /**
     * Does nothing before the first request has created the queue. The tag must be non-null here,
     * because it is logged with toString before cancelAll runs.
     */
    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            Log.e("HttpUtil",tag.toString()+"取消网络请求");
            requestQueue.cancelAll(tag);
        }
    }

}

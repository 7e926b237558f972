/*
 * Wraps Volley's JsonObjectRequest, passing the method, the URL, the JSON body (null for GET) and
 * both listeners unchanged to the superclass.
 */
package com.zalbera.utils.http;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * JSON 请求：请求体为 JSON 对象（GET 时为 null），回复解析为 JSONObject
 */
public class BaseRequest extends JsonObjectRequest {

    public BaseRequest(int method, String url, JSONObject jsonRequest,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}

/*
 * Parses an OpenAPI error body with fastjson into three string fields, keeping the raw text when
 * it can't be parsed.
 */
package com.zalbera.wbapi.bean;

import com.alibaba.fastjson.JSON;

/**
 * 微博 OpenAPI 的错误信息；不是 JSON 的消息原样放在 error 中
 */
public class ErrorInfo {
	public String error;
	public String error_code;
	public String request;

	public static ErrorInfo parse(String json) {
		ErrorInfo info = null;
		try {
			info = JSON.parseObject(json, ErrorInfo.class);
		} catch (Exception e) {
		}
		// Reached when the parse throws or yields null; the whole input goes into error, so
		// toString still shows it.
		if (info == null) {
			info = new ErrorInfo();
			info.error = json;
		}
		return info;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + error_code + ", request: " + request;
	}
}

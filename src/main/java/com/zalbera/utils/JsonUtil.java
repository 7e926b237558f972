/*
 * Wraps fastjson parsing so that bad input is logged and replaced by an empty list or null instead
 * of thrown.
 */
package com.zalbera.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

	public static List<String> parseList(String json) {
		List<String> list = new ArrayList<String>();
		// Null or empty input returns the empty list, and so does a parse failure, because list is
		// reassigned only on success.
		if (TextUtils.isEmpty(json)) {
			return list;
		}
		try {
			list = JSON.parseArray(json, String.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Malformed JSON yields null, as does empty or null input.
	 */
	public static <T> T parseObject(String json, TypeReference<T> type) {
		try {
			return JSON.parseObject(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}

/*
 * Maps a users/show reply to its screen name and HD avatar with fastjson, turning any parse
 * exception into null.
 */
package com.zalbera.wbapi.bean;

import com.alibaba.fastjson.JSON;

/**
 * 微博用户资料（users/show 的返回）
 */
public class User {
	public String screen_name;
	public String avatar_hd;

	/** 解析失败时返回 null */
	public static User parse(String json) {
		try {
			return JSON.parseObject(json, User.class);
		} catch (Exception e) {
			return null;
		}
	}
}

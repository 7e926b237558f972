/*
 * Stores and reads the user's display and reading preferences through SharePreferencUtils. Each
 * setter has a matching getter that returns a fixed default when nothing is stored. The guide flag
 * is keyed per app version, so it reads true again after the version name changes.
 */
package com.zalbera.utils;

import android.content.Context;

/**
 * 设置相关的
 */
public class SettingUtil {
	private static final String fontSizeKey = "fontSizeKey";
	private static final String postOrderByKey = "postOrderByKey";
	private static final String saveFlowKey = "saveFlowKey";
	private static final String showPostPicKey = "showPostPicKey";
	private static final String oppssite = "oppssite";
	private static final String isShowGuide = "isShowGuide";
	
	//设置显示文字大小
	public static void setFontSize(Context context, int fontSize) {
		SharePreferencUtils.setInt(context, fontSizeKey, fontSize);
	}

	public static int getFontSize(Context context) {
		// Font size defaults to 1 when no value has been saved.
		return SharePreferencUtils.getInt(context, fontSizeKey, 1);
	}
	//设置帖子排序方式
	public static void setPostOrderBy(Context context,String orderBy){
		SharePreferencUtils.setString(context, postOrderByKey, orderBy);
	}
	public static String getPostOrderBy(Context context){
		// Post ordering defaults to "lastpost" until setPostOrderBy stores another value.
		return SharePreferencUtils.getString(context, postOrderByKey, "lastpost");
	}
	//设置省流量模式
	public static void setSaveFlow(Context context,boolean isSaveFlow){
		SharePreferencUtils.setBoolean(context, saveFlowKey, isSaveFlow);
	}
	public static boolean getSaveFlow(Context context){
		return SharePreferencUtils.getBoolean(context, saveFlowKey, false);
	}
	//是否显示帖子图片
	public static void setShowPostImg(Context context,boolean isShow){
		SharePreferencUtils.setBoolean(context, showPostPicKey, isShow);
	}
	public static boolean isShowPostImg(Context context){
		// Post images are shown by default, while save-flow and the opposite mode default to
		// false.
		return SharePreferencUtils.getBoolean(context, showPostPicKey, true);
	}
	//设置昼夜模式
	public static void setOppssite(Context context,boolean isOppssite){
		SharePreferencUtils.setBoolean(context, oppssite, isOppssite);
	}
	public static boolean getOppssite(Context context){
		return SharePreferencUtils.getBoolean(context, oppssite, false);
	}
	//是否显示功能引导页
	public static boolean isShowGuide(Context context){
		String versionName="";
		try {
			versionName=SystemUtils.getVersionName(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The key is isShowGuide's value plus the version name, for example version "2.1" gives
		// the key "isShowGuide2.1". If getVersionName throws, the suffix stays empty and the key
		// has no version part.
		return SharePreferencUtils.getBoolean(context, isShowGuide+versionName, true);
	}
	public static void setShowGuide(Context context){
		String versionName="";
		try {
			versionName=SystemUtils.getVersionName(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Writes false under the same per-version key as isShowGuide, so the guide is hidden only
		// for the current version name.
		SharePreferencUtils.setBoolean(context, isShowGuide+versionName, false);
	}
}

/*
 * Groups string codes for column types and column keys.
 */
package com.zalbera.module.common.constant;

public class Constant {
    /**
     * Column type codes. Their values overlap with the key codes below: "1" is both
     * TYPE_COLUMN_INFO and KEY_COLUMN_NEWEST. Compare a value only against the group it came from.
     */
    public static final String TYPE_COLUMN_INFO = "1";
    public static final String TYPE_COLUMN_FORUM = "2";
    public static final String TYPE_COLUMN_SUBJECT = "3";
    public static final String TYPE_COLUMN_LIST_IMAGE = "4";
    public static final String TYPE_COLUMN_VIDEO = "5";
    public static final String TYPE_COLUMN_POPULARIZE = "6";

    public static final String KEY_COLUMN_NEWEST = "1";//最新
    public static final String KEY_COLUMN_NEWS = "85";//新闻
    public static final String KEY_COLUMN_KNOWLEDGE = "91";//知识
    public static final String KEY_COLUMN_CARLOAD = "93";//新车
    public static final String KEY_COLUMN_EQUIP = "18";//装备
    public static final String KEY_COLUMN_INDUSTRY = "38";//行业
    public static final String KEY_COLUMN_EVENTS = "88";//活动
    public static final String KEY_COLUMN_TRAVEL = "134";//骑行
    public static final String KEY_COLUMN_TEST = "64";//测试
    public static final String KEY_COLUMN_SUBJECT = "1000";

    public static final String KEY_COLUMN_IMAGE = "119";//圈子页面：晒一晒
    public static final String KEY_COLUMN_VIDEO = "121";//圈子页面：视频
}

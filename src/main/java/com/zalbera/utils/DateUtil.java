/*
 * Formats dates with a new China-locale SimpleDateFormat per call, and turns second-based
 * timestamps into relative or dated text.
 */
package com.zalbera.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

    /**
     * 当前时间，用作列表的刷新时间，如 "12-31 08:05"
     */
    public static String currentDatetime() {
        return formatDatetime(new Date(), "MM-dd HH:mm");
    }

    public static String formatDatetime(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 把以秒计的时间戳转成显示的文字：一小时内为"N分钟前"，一天内为"N小时前"，否则为日期
     */
    public static String convert(long time) {
        long millis = time * 1000L;
        long diff = System.currentTimeMillis() - millis;
        // The diff >= 0 checks send future timestamps to the date branch; e.g. 90 minutes ago
        // gives diff 5400000 ms and "1小时前".
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff >= 0 && diff < 60 * 60 * 1000L) {
            // Integer division truncates, so 119 seconds ago gives "1分钟前".
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff >= 0 && diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        return formatDatetime(new Date(millis), "yyyy-MM-dd");
    }
}

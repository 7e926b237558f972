/*
 * Reads display metrics from the context's resources for dp-to-pixel conversion and screen size in
 * pixels.
 */
package com.zalbera.utils;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds away from zero: 1 dp at density 1.5 gives 2, and -1 dp gives -2.
        return (int) (dipValue * scale + (dipValue < 0 ? -0.5f : 0.5f));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

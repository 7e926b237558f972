/*
 * Starts activities and applies the app's transition animations; any Bundle goes under the
 * "bundle" extra, which receiving screens read back with getBundleExtra("bundle").
 */
package com.zalbera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalbera.R;

/**
 * 打开界面与切换动画；Bundle 作为 "bundle" 附加
 */
public class IntentUtil {

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        // A null bundle adds no extra, so the receiver's getBundleExtra("bundle") returns null.
        if (bundle != null) intent.putExtra("bundle", bundle);
        // Android requires NEW_TASK when starting an activity from a non-activity context.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // The animation only applies when the context is an activity; otherwise nothing happens.
        overridePendingTransition(context);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        // The transition is set right after the start call so it applies to that launch.
        overridePendingTransition(activity);
    }

    /**
     * 新界面从右侧滑入
     */
    public static void overridePendingTransition(Context context) {
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.fade_back);
    }

    /**
     * 淡入淡出（欢迎页到主界面）
     */
    public static void overrideFadeTransition(Activity activity) {
        // Takes an Activity directly, so the fade always applies.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * 新界面从底部升起（引导页、登录页）
     */
    public static void overrideSlideUpTransition(Context context) {
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_back);
    }
}

/*
 * Reads the app's version name, shows and hides the soft keyboard for a view, and checks whether
 * the active network is a connected Wi-Fi link.
 */
package com.zalbera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 版本号、软键盘、网络状态
 */
public class SystemUtils {

    /**
     * Throws NameNotFoundException if the package manager cannot find this package.
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static void hideInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token selects which window's keyboard is closed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showInput(View view) {
        // Focus is requested first because the keyboard attaches to the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 关闭当前界面的软键盘
     */
    public static void closeInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view the decor view still supplies a window token.
        if (view == null) view = activity.getWindow().getDecorView();
        hideInput(view);
    }

    /**
     * 当前是否连着 Wi-Fi
     */
    public static boolean wifiStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

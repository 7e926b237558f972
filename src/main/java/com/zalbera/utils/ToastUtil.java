/*
 * Shows short SuperToast messages on the application context, with a scale animation, a 1500 ms
 * duration and text size 14. The error variants add a red background. The int overloads resolve a
 * string resource id first and then delegate to the String versions.
 */
package com.zalbera.utils;

import com.zalbera.overall.BtApplication;
import com.github.johnpersano.supertoasts.SuperToast;

public class ToastUtil {
	public static void showSuperToast(String message){
		SuperToast superToast = new SuperToast(BtApplication.getInstance());
        superToast.setAnimations(SuperToast.Animations.SCALE);
        superToast.setDuration(1500);
        superToast.setTextSize(14);
        superToast.setText(message);
        superToast.show();
	}
	public static void showSuperToast(int message){
		// The int is treated as a string resource id and resolved through the application
		// instance.
		showSuperToast(BtApplication.getInstance().getString(message));
	}
	public static void showErrorSuperToast(String message){
		SuperToast superToast = new SuperToast(BtApplication.getInstance());
        superToast.setAnimations(SuperToast.Animations.SCALE);
        superToast.setDuration(1500);
        superToast.setTextSize(14);
        superToast.setBackground(SuperToast.Background.RED);
        superToast.setText(message);
        superToast.show();
	}
	public static void showErrorSuperToast(int message){
		showErrorSuperToast(BtApplication.getInstance().getString(message));
	}
}

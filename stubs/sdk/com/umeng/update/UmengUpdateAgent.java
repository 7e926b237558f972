/*
 * Stand-in for the Umeng update SDK (not the real library): the update check always answers "no update".
 * update(Context) is the silent check on start; forceUpdate(Context) reports status 1 (no update) to the
 * listener, on the main thread.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
    }

    public static void forceUpdate(Context context) {
        final UmengUpdateListener l = listener;
        if (l == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onUpdateReturned(1, null);
            }
        });
    }

    /** there is never an update to show */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}

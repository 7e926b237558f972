/*
 * Names files under the app's Pictures folder for camera output and temporary compressed images,
 * and turns a gallery result into a file path. getPictureDir prefers the app-specific external
 * folder, falls back to internal storage when that is unavailable, and creates the folder if
 * missing.
 */
package com.zalbera.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalbera.overall.BtApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照与选图用到的文件
 */
public class FileUtil {

    private static File getPictureDir() {
        File dir = BtApplication.getInstance().getExternalFilesDir("Pictures");
        if (dir == null) dir = new File(BtApplication.getInstance().getFilesDir(), "Pictures");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * 拍照保存的文件，每次一个新名字
     */
    public static File getOutputMediaFile() {
        // The name has second precision, so two calls within the same second return the same file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        return new File(getPictureDir(), "IMG_" + timeStamp + ".jpg");
    }

    /**
     * 压缩图片用的临时文件
     */
    public static File getOutputTempFile() {
        // Millisecond timestamp, so each temp name differs unless two calls share a millisecond.
        return new File(getPictureDir(), "temp_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 从图库返回的 Intent 取出图片的文件路径
     */
    public static String getPictureSelectedPath(Intent data, Activity activity) {
        Uri uri = data.getData();
        // An intent without a data URI gives null.
        if (uri == null) return null;
        // File URIs already carry the path.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Content URIs are resolved through the MediaStore DATA column.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        // When the resolver returns no cursor, the URI's own path is used instead.
        if (cursor == null) return uri.getPath();
        try {
            // An empty cursor falls through to null; the cursor is closed in every case.
            if (cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
        return null;
    }
}

/*
 * Wraps one private SharedPreferences file opened from the application context, so every context
 * reaches the same store. Writes use apply, which updates memory at once and saves to disk in the
 * background. Objects are kept as Base64 text of Java serialization under the same keys as
 * strings, so getObject can only read what setObject wrote.
 */
package com.zalbera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 应用设置，全部存于一个 SharedPreferences 文件
 */
public class SharePreferencUtils {

    private static final String FILE_NAME = "ZALBERA_SETTING";

    private static SharedPreferences getSp(Context context) {
        // The application context keeps no activity referenced by the preferences.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 没有该键时返回 ""
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply reports no result; a read right after still sees the new value.
        getSp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    /**
     * 读出 setObject 存的对象；没有或读不出时返回 null
     */
    public static Object getObject(Context context, String key) {
        String str = getSp(context).getString(key, null);
        // A missing key gives null without attempting to decode.
        if (str == null) return null;
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 存一个 Serializable 对象（序列化后以 Base64 文本保存）
     */
    public static void setObject(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            // The object and everything it references must be Serializable; otherwise the
            // exception is caught and nothing is stored.
            out.writeObject(object);
            // Closing flushes the stream so toByteArray holds the full serialized form.
            out.close();
            setString(context, key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            // On failure the key keeps its previous value.
            e.printStackTrace();
        }
    }

    public static void clearKey(Context context, String key) {
        // After removal the getters return their defaults.
        getSp(context).edit().remove(key).apply();
    }
}

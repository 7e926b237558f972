/*
 * Caches one JSON string and its date for a key, both in memory and in a shared private
 * preferences file. The getters read the file only while the in-memory value is null or empty.
 * saveCache writes both values back.
 */
package com.zalbera.module.common.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存
 */
public class LocalCache {
    private Context context;
    private String key;

    private String date;//缓存的日期
    private String jsonData;//缓存的json数据

    /**
     * Both values start empty, so the first getJsonData or getDate reads from the preferences
     * file.
     */
    public LocalCache(Context context, String key) {
        this.context = context;
        this.key = key;
        this.date = "";
        this.jsonData = "";
    }

    /**
     * Both values go in the shared "ZALBERA_LIST_CACHE" file under key-prefixed names. For example,
     * key "news" writes "newsjsonData" and "newsdate". commit() writes before returning.
     */
    public void saveCache() {
        SharedPreferences preferences = context.getSharedPreferences("ZALBERA_LIST_CACHE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key + "jsonData", jsonData);
        editor.putString(key + "date", date);
        editor.commit();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * An empty string counts as not loaded. After setJsonData(""), the next call re-reads the
     * saved value instead of returning empty.
     */
    public String getJsonData() {
        if (jsonData == null || jsonData.equals("")) {
            SharedPreferences preferences = context.getSharedPreferences("ZALBERA_LIST_CACHE", Context.MODE_PRIVATE);
            jsonData = preferences.getString(key + "jsonData", "");
        }
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getDate() {
        if (date == null || date.equals("")) {
            SharedPreferences preferences = context.getSharedPreferences("ZALBERA_LIST_CACHE", Context.MODE_PRIVATE);
            date = preferences.getString(key + "date", "");
        }
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Clears the whole shared file, which removes the entries for every key, not just the ones for
     * one instance.
     */
    public static void clearCache(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ZALBERA_LIST_CACHE", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();
    }
}

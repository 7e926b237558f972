/*
 * Counts visits to forum boards in a private SharedPreferences file and lists them most visited
 * first. Each board is keyed by name and fid joined with "@", and its value gains one "#" per
 * visit, so the string length is the count. getSequenceRecordList rebuilds PlateChild objects from
 * every entry and sorts them, and clearRecord wipes the file.
 */
package com.zalbera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalbera.module.forum.bean.PlateChild;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 保存用户浏览版块的记录
 */
public class PlateRecordUtil {
    private static String fileName = "ZALBERA_PLATE_RECORD";

    /**
     * 添加记录，每次调用在该版块的记录后追加一个"#"
     */
    public static void addRecord(Context context, PlateChild plateChild) {
        // Reading splits on every "@", so a name "a@b" with fid 12 is stored as "a@b@12" and reads
        // back as name "a" and fid "b".
        String key = plateChild.getName() + "@" + plateChild.getFid();
        SharedPreferences share = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        // Example: after three visits the stored value is "###", which reads back as 3.
        String seq = share.getString(key, "");
        seq += "#";
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key, seq);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public static List<PlateChild> getSequenceRecordList(Context context) {
        SharedPreferences sprf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        Map<String, ?> map = sprf.getAll();
        List<PlateChild> list = new ArrayList<PlateChild>();
        Iterator<?> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            // The cast holds because addRecord stores only strings in this file.
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
            String key = entry.getKey();
            Log.e("PlateRecordUtil", key);
            String val = entry.getValue();
            int seq = val.length();
            String[] temp = key.split("@");
            // Keys with no part after an "@" are skipped.
            if (temp == null || temp.length <= 1)
                continue;
            PlateChild p = new PlateChild(temp[0], temp[1], seq);
            list.add(p);

        }
        Collections.sort(list, new Comparator<PlateChild>() {
            @Override
            public int compare(PlateChild lhs, PlateChild rhs) {
                // Negating compareTo reverses getRecord's natural order, so the largest count
                // comes first.
                return -lhs.getRecord().compareTo(rhs.getRecord());
            }
        });
        Log.e("PlateRecordUtil", list.toString());
        return list;
    }

    public static List<PlateChild> getSequenceRecordList(Context context, int top) {
        List<PlateChild> list = getSequenceRecordList(context);
        // Example: with 5 records, top 3 returns the first 3 and top 8 returns all 5. The shorter
        // list is a subList view of the sorted list.
        if (top <= list.size()) {
            list = list.subList(0, top);
        }
        return list;
    }

    public static void clearRecord(Context context) {
        SharedPreferences share = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.clear();
        editor.commit();
    }

}

/*
 * Grid adapter for the column editor, showing each map's "title". As a DragGridView.DragAdapter it
 * exposes the live list through getData, so the grid works on the same list the rows are built
 * from. addItem appends without notifying, leaving the refresh to the caller.
 */
package com.zalbera.module.information.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.common.view.draggridview.DragGridView;

import java.util.List;
import java.util.Map;

/**
 * 栏目编辑的格子：每格显示 map 的 "title"
 */
public class InfoClassAdapter extends BaseAdapter implements DragGridView.DragAdapter {
    private Context mContext;
    private List<Map<String, String>> mData;

    public InfoClassAdapter(Context context, List<Map<String, String>> data) {
        mContext = context;
        // Kept by reference, not copied; it must be non-null, since getCount reads its size.
        mData = data;
    }

    @Override
    public List<Map<String, String>> getData() {
        // Returns the same list, so edits made through it change the rows directly.
        return mData;
    }

    public void addItem(Map<String, String> item) {
        // Appends only; the grid shows the new cell after notifyDataSetChanged.
        mData.add(item);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With a null parent, the cell's XML layout params are dropped and the grid supplies
            // its own.
            convertView = View.inflate(mContext, R.layout.item_infoclass, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_infoclass)).setText(mData.get(position).get("title"));
        return convertView;
    }
}

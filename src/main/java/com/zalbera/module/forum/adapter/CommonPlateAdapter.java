/*
 * Lists board names in a simple list. Each row is an inflated item_forum_plate whose root is used
 * directly as a TextView. setData swaps the backing list and refreshes the attached view; a null
 * list counts as empty.
 */
package com.zalbera.module.forum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.forum.bean.PlateChild;

import java.util.List;

/**
 * 常用版块
 */
public class CommonPlateAdapter extends BaseAdapter {
	private Context context;
	private List<PlateChild> data;

	public CommonPlateAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<PlateChild> data) {
		this.data = data;
		// Makes the attached list re-query count and rows right away.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setData, or after setData(null), the list shows zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only its text is reset below.
		if (convertView == null) {
			// Inflating against parent without attaching keeps the XML layout params; the
			// AdapterView adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_forum_plate, parent, false);
		}
		((TextView) convertView).setText(data.get(position).getName());
		return convertView;
	}
}

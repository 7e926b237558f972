/*
 * Shows notifications held as string maps. The note value is rendered as HTML. The dateline value
 * holds seconds; it is parsed, multiplied by 1000 and formatted as "yyyy-MM-dd HH:mm".
 */
package com.zalbera.module.forum.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.utils.DateUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 论坛通知: note为html, dateline为秒
 */
public class NotifyAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> data;

	public NotifyAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
		// The list is kept by reference; changes to it show after notifyDataSetChanged.
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; both text fields are overwritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_forum_notify, parent, false);
		}
		// Each map needs a decimal dateline: "1500000000" becomes 1500000000000 ms. A missing or
		// non-numeric value makes Long.parseLong throw. A missing note becomes the text "null"
		// through String.valueOf.
		Map<String, String> item = data.get(position);
		((TextView) convertView.findViewById(R.id.notify_note)).setText(Html.fromHtml(String.valueOf(item.get("note"))));
		((TextView) convertView.findViewById(R.id.notify_time)).setText(
				DateUtil.formatDatetime(new Date(Long.parseLong(item.get("dateline")) * 1000L), "yyyy-MM-dd HH:mm"));
		return convertView;
	}
}

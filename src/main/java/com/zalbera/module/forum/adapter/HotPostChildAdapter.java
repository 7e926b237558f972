/*
 * Shows hot thread rows with subject, author, board name and a count line built from replies and
 * views. setData only stores the list reference. The view redraws when notifyDataSetChanged runs
 * or the list lays out again.
 */
package com.zalbera.module.forum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.forum.bean.HotPostItem;

import java.util.List;

/**
 * 论坛首页热帖列表
 */
public class HotPostChildAdapter extends BaseAdapter {
	private Context context;
	private List<HotPostItem> data;

	public HotPostChildAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<HotPostItem> data) {
		// No notify here; the caller decides when the attached list refreshes.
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
		if (convertView == null) {
			// Uses the same row layout as ThreadItemAdapter.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_forum_thread, parent, false);
		}
		// The count line concatenates raw strings: replies "12" and views "340" give "12回帖 340浏览".
		HotPostItem item = data.get(position);
		((TextView) convertView.findViewById(R.id.thread_subject)).setText(item.getSubject());
		((TextView) convertView.findViewById(R.id.thread_author)).setText(item.getAuthor());
		((TextView) convertView.findViewById(R.id.thread_forumname)).setText(item.getForumname());
		((TextView) convertView.findViewById(R.id.thread_count)).setText(item.getReplies() + "回帖 " + item.getViews() + "浏览");
		return convertView;
	}
}

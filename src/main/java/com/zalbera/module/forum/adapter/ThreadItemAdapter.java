/*
 * Shows the threads of one board with the same row layout as the hot list. ThreadItem carries no
 * board name, so one name set through setForumname appears on every row. setData only stores the
 * list; refreshing is left to notifyDataSetChanged.
 */
package com.zalbera.module.forum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.forum.bean.ThreadItem;

import java.util.List;

/**
 * 版块的帖子列表
 */
public class ThreadItemAdapter extends BaseAdapter {
	private Context context;
	private List<ThreadItem> data;
	private String forumname;

	public ThreadItemAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<ThreadItem> data) {
		// No notify here; the attached list updates when notifyDataSetChanged runs.
		this.data = data;
	}

	public void setForumname(String forumname) {
		// Applies to all rows; rows show no board name until this is set.
		this.forumname = forumname;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_forum_thread, parent, false);
		}
		// The count line joins raw strings: replies "3" and views "90" give "3回帖 90浏览".
		ThreadItem item = data.get(position);
		((TextView) convertView.findViewById(R.id.thread_subject)).setText(item.getSubject());
		((TextView) convertView.findViewById(R.id.thread_author)).setText(item.getAuthor());
		((TextView) convertView.findViewById(R.id.thread_forumname)).setText(forumname);
		((TextView) convertView.findViewById(R.id.thread_count)).setText(item.getReplies() + "回帖 " + item.getViews() + "浏览");
		return convertView;
	}
}

/*
 * Feeds a ListView with the user's collected posts, reusing the issue-post row layout. Each row
 * shows a fixed label, the title, the post time, and the author with the reply count. Items are
 * only ever appended through addData.
 */
package com.zalbera.module.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.person.bean.CollectPost;
import com.zalbera.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户收藏的帖子
 */
public class CollectPostAdapter extends BaseAdapter {
    private Context context;
    private List<CollectPost> data = new ArrayList<CollectPost>();

    public CollectPostAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list adds nothing but still refreshes the view.
     */
    public void addData(List<CollectPost> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CollectPost getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused when the list passes in an old view, so every field below is set on each
        // call to overwrite stale text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_issue_post, parent, false);
        }
        // dateline is read as seconds since the epoch and multiplied by 1000 for Date; for
        // example, "1500000000" becomes 1500000000000 ms. A null or non-numeric dateline makes
        // Long.parseLong throw.
        CollectPost post = data.get(position);
        ((TextView) convertView.findViewById(R.id.issue_logo)).setText("贴子");
        ((TextView) convertView.findViewById(R.id.issue_title)).setText(post.getTitle());
        ((TextView) convertView.findViewById(R.id.issue_time)).setText(
                DateUtil.formatDatetime(new Date(Long.parseLong(post.getDateline()) * 1000L), "yyyy-MM-dd HH:mm"));
        ((TextView) convertView.findViewById(R.id.issue_msg)).setText(post.getAuthor() + "  " + post.getReplies() + "个回复");
        return convertView;
    }
}

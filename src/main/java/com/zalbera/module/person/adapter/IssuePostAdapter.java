/*
 * Lists posts a user has published. Each row shows a fixed label, the subject, the formatted time,
 * and a line that names the poster as me or them along with the reply count. Items are only ever
 * appended through addData.
 */
package com.zalbera.module.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.person.bean.IssuePost;
import com.zalbera.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户发布的帖子，isMine决定用"我"还是"TA"描述
 */
public class IssuePostAdapter extends BaseAdapter {
    private Context context;
    private boolean isMine;
    private List<IssuePost> data = new ArrayList<IssuePost>();

    /**
     * isMine is fixed at construction and applies to every row.
     */
    public IssuePostAdapter(Context context, boolean isMine) {
        this.context = context;
        this.isMine = isMine;
    }

    /**
     * A null list leaves the data unchanged but still triggers a refresh.
     */
    public void addData(List<IssuePost> list) {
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
    public IssuePost getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_issue_post, parent, false);
        }
        // dateline is treated as Unix seconds and scaled to milliseconds; for example,
        // "1600000000" gives 1600000000000. It must hold a decimal number, or parsing throws.
        IssuePost post = data.get(position);
        ((TextView) convertView.findViewById(R.id.issue_logo)).setText("贴子");
        ((TextView) convertView.findViewById(R.id.issue_title)).setText(post.getSubject());
        ((TextView) convertView.findViewById(R.id.issue_time)).setText(
                DateUtil.formatDatetime(new Date(Long.parseLong(post.getDateline()) * 1000L), "yyyy-MM-dd HH:mm"));
        ((TextView) convertView.findViewById(R.id.issue_msg)).setText((isMine ? "我" : "TA") + "发布了贴子，" + post.getReplies() + "个回复");
        return convertView;
    }
}

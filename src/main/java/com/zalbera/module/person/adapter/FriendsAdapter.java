/*
 * Shows a list of users, with each row's name and avatar loaded through Universal Image Loader.
 * When the adapter is built for the user's own list, each row also shows an edit button, and its
 * click goes to OnAdapterClickListener with the row position and the row view.
 */
package com.zalbera.module.person.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.person.bean.FriendItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 好友、关注、粉丝列表；自己的列表每行有一个编辑按钮
 */
public class FriendsAdapter extends BaseAdapter {
    private List<FriendItem> data;
    private boolean isMine;
    private OnAdapterClickListener listener;

    public interface OnAdapterClickListener {
        void onAdapterClick(int position, View view);
    }

    /**
     * The list is kept by reference, not copied. It must be non-null and modifiable, because
     * clearData and addData change it in place, so the caller sees those changes.
     */
    public FriendsAdapter(List<FriendItem> data, boolean isMine) {
        this.data = data;
        this.isMine = isMine;
    }

    public void setListener(OnAdapterClickListener listener) {
        this.listener = listener;
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addData(List<FriendItem> list) {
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
    public FriendItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates from the parent's context because the adapter stores no Context of its own.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
        }
        FriendItem item = data.get(position);
        ((TextView) convertView.findViewById(R.id.friend_name)).setText(item.getUsername());
        ImageLoader.getInstance().displayImage(item.getAvatar(), (ImageView) convertView.findViewById(R.id.friend_avatar));
        // Captured as final so the click handler can pass the whole row view rather than the edit
        // button.
        final View row = convertView;
        View edit = convertView.findViewById(R.id.friend_edit);
        edit.setVisibility(isMine ? View.VISIBLE : View.GONE);
        // The handler is reattached on each bind, so a reused row reports its current position
        // rather than the one it was first built for.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdapterClick(position, row);
                }
            }
        });
        return convertView;
    }
}

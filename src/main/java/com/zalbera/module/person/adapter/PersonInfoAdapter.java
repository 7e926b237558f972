/*
 * Drives the settings-style lists from two kinds of SettingItem entries. Empty items become
 * section headers that cannot be clicked. The rest become rows with an optional icon, message,
 * badge count, arrow, divider and switch. A switch change is written back to its item as 1 or 2
 * and then reported to the listener with its position, and updataNotifyNum refreshes the badge
 * from the application's current user.
 */
package com.zalbera.module.person.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.common.view.SlideSwitch;
import com.zalbera.module.person.bean.SettingItem;
import com.zalbera.overall.BtApplication;

import java.util.List;

/**
 * 个人中心、设置、关于等界面的列表
 */
public class PersonInfoAdapter extends BaseAdapter {
    private List<SettingItem> list;
    /**
     * Optional; switch changes still update the items when it is null.
     */
    private OnSwitchStateChangeLinstener linstener;

    public interface OnSwitchStateChangeLinstener {
        void onChange(int position, boolean state);
    }

    public PersonInfoAdapter(List<SettingItem> list) {
        this.list = list;
    }

    public void setOnSwitchStateChangeLinstener(OnSwitchStateChangeLinstener linstener) {
        this.linstener = linstener;
    }

    /**
     * 用当前用户的通知数更新通知项
     */
    public void updataNotifyNum() {
        for (SettingItem item : list) {
            // The notify row is found by its icon resource, not by position, so every item with
            // that icon gets the count. The count comes from the application's current user info
            // and notice, so both must be present when this runs.
            if (item.getIconId() == R.mipmap.ic_person_notify) {
                item.setNotifyNum(BtApplication.getInstance().getUserInfo().getNotice().getMessageNum());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SettingItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header items return false, so the list ignores taps on them.
        return !list.get(position).isEmpty();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh view is inflated on each call, so header and normal
        // layouts are never mixed up on reuse.
        SettingItem item = list.get(position);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (item.isEmpty()) {
            TextView block = (TextView) inflater.inflate(R.layout.item_setting_block, parent, false);
            // A header shows its block title and falls back to the block tip when the title is
            // null.
            block.setText(item.getBlockTitle() != null ? item.getBlockTitle() : item.getBlockTip());
            return block;
        }
        View view = inflater.inflate(R.layout.item_setting, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.setting_icon);
        // An icon id of 0 or less hides the icon.
        if (item.getIconId() > 0) {
            icon.setImageResource(item.getIconId());
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.setting_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.setting_message)).setText(item.getMessage());
        TextView notify = (TextView) view.findViewById(R.id.setting_notify);
        notify.setText(String.valueOf(item.getNotifyNum()));
        // The badge shows only for a positive count; for example, 3 shows "3" and 0 hides it.
        notify.setVisibility(item.getNotifyNum() > 0 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.setting_arrow).setVisibility(item.isHasRightIcon() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.setting_line).setVisibility(item.isHasBottomLine() ? View.VISIBLE : View.GONE);
        SlideSwitch slideSwitch = (SlideSwitch) view.findViewById(R.id.setting_switch);
        // switchValue 0 means no switch, 1 means on and 2 means off.
        if (item.getSwitchValue() == 0) {
            slideSwitch.setVisibility(View.GONE);
        } else {
            slideSwitch.setState(item.getSwitchValue() == 1);
            slideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
                @Override
                public void stateChange(SlideSwitch view, boolean isOpen) {
                    // Writes back through list.get(position), so the model keeps the new state
                    // when rows are rebuilt.
                    list.get(position).setSwitchValue(isOpen ? 1 : 2);
                    if (linstener != null) {
                        linstener.onChange(position, isOpen);
                    }
                }
            });
        }
        return view;
    }
}

/*
 * Binds news list rows and opens the matching screen when a row is tapped. convert first hides the
 * badge and video marker, then turns them on from the item's firsttitle and type codes, so a
 * recycled row shows only the current item's markers. The tap handler sends video items (type 5)
 * to the video screen with the whole item as JSON, and every other type to the detail screen.
 */
package com.zalbera.module.information.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.module.common.adapter.BaseAdapterHelper;
import com.zalbera.module.common.adapter.MultiItemTypeSupport;
import com.zalbera.module.common.adapter.QuickAdapter;
import com.zalbera.module.information.bean.InformationItem;
import com.zalbera.module.information.controller.InformationDetailActivity_;
import com.zalbera.module.information.controller.InformationVideoActivity_;
import com.zalbera.overall.Url;
import com.zalbera.utils.DateUtil;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.JsonUtil;

import java.util.List;

public class InformationQuickAdapter extends QuickAdapter<InformationItem> {
    public InformationQuickAdapter(Context context) {
        super(context, R.layout.item_information);
    }

    public InformationQuickAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public InformationQuickAdapter(Context context, int layoutResId, List<InformationItem> data) {
        super(context, layoutResId, data);
    }

    public InformationQuickAdapter(Context context, List<InformationItem> data, MultiItemTypeSupport<InformationItem> multiItemSupport) {
        super(context, data, multiItemSupport);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, final InformationItem item, ViewGroup parent) {
        helper.setText(R.id.item_title, item.getTitle());
        try {
            // newstime is passed to DateUtil as a number; a value that does not parse as a long is
            // shown exactly as it came.
            helper.setText(R.id.item_date, DateUtil.convert(Long.parseLong(item.getNewstime())));
        } catch (NumberFormatException e) {
            helper.setText(R.id.item_date, item.getNewstime());
            e.printStackTrace();
        }
        helper.setText(R.id.item_comment, item.getOnclick() + "点击");
        // Both are hidden up front, because the branches below only ever turn them on.
        helper.setVisible(R.id.item_type, false);
        helper.setVisible(R.id.item_image_video, false);
        // titlepic holds a JSON list of paths. Only the first path is shown, with the query suffix
        // appended as is. Without one the placeholder (empty URI) replaces a recycled row's picture.
        helper.setImageUrl(R.id.item_image, null);
        if (!TextUtils.isEmpty(item.getTitlepic())) {
            List<String> list = JsonUtil.parseList(item.getTitlepic());
            if (list != null && list.size() > 0) {
                String picUrl = Url.serverPicUrl + list.get(0) + "?imageView2/2/w/230";
                helper.setImageUrl(R.id.item_image, picUrl);
            }
        }
        // firsttitle 1 shows the headline badge. Type 3 or 6 below then overwrites its text and
        // background, so those types win.
        if ("1".equalsIgnoreCase(item.getFirsttitle())) {
            helper.setVisible(R.id.item_type, true);
            helper.setText(R.id.item_type, "头条");
            helper.setBackgroundRes(R.id.item_type, R.drawable.bg_red_fillet);
        }
        // Type 1 adds nothing beyond the headline check.
        if ("1".equalsIgnoreCase(item.getType())) {

        } else if ("3".equalsIgnoreCase(item.getType())) {
            helper.setVisible(R.id.item_type, true);
            helper.setText(R.id.item_type, "专题");
            helper.setBackgroundRes(R.id.item_type, R.drawable.bg_yellow_fillet);
        } else if ("5".equalsIgnoreCase(item.getType())) {
            helper.setVisible(R.id.item_image_video, true);
            // For videos the same count is labelled as plays instead of clicks.
            helper.setText(R.id.item_comment, item.getOnclick() + "播放");
        } else if ("6".equalsIgnoreCase(item.getType())) {
            helper.setVisible(R.id.item_type, true);
            helper.setText(R.id.item_type, "推广");
            helper.setBackgroundRes(R.id.item_type, R.drawable.bg_yellow_fillet);
        }
        helper.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // detail_id is stored before the video branch changes the id, so it keeps the
                // original id.
                bundle.putString("detail_id", item.getId());
                bundle.putString("key_video_type", item.getType());
                if ("5".equalsIgnoreCase(item.getType())) {
                    // The video screen receives the item with id replaced by ids. This also
                    // changes the item held in the adapter's data.
                    item.setId(item.getIds());
                    bundle.putString("key_video_item", JSON.toJSONString(item));
                    IntentUtil.startActivity(context, InformationVideoActivity_.class, bundle);
                } else {
                    IntentUtil.startActivity(context, InformationDetailActivity_.class, bundle);
                }
            }
        });
    }
}

/*
 * Builds the slideshow pages from Banner items. Each page is inflated in instantiateItem with its
 * title and an image loaded from Url.serverPicUrl plus the banner's titlepic. A click opens the
 * detail activity with the banner id under "detail_id". The page view itself is the key object: it
 * is added to and removed from the container, and matched by identity. Because getItemPosition
 * always answers POSITION_NONE, every setData destroys and rebuilds all pages.
 */
package com.zalbera.module.information.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.information.bean.Banner;
import com.zalbera.module.information.controller.InformationDetailActivity_;
import com.zalbera.overall.Url;
import com.zalbera.utils.IntentUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条幻灯片：图片和标题，点击打开文章
 */
public class BannerPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Never null; setData replaces a null argument with an empty list.
     */
    private List<Banner> mData = new ArrayList<>();

    public BannerPagerAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<Banner> data) {
        // A null argument gives zero pages instead of a failing getCount.
        mData = data == null ? new ArrayList<Banner>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Banner banner = mData.get(position);
        // With no parent, the root's XML layout params are dropped; the pager supplies its own
        // when the view is added.
        View view = View.inflate(mContext, R.layout.item_information_banner, null);
        ((TextView) view.findViewById(R.id.tv_banner_title)).setText(banner.getTitle());
        // Plain concatenation, so titlepic is expected to continue the base URL.
        ImageLoader.getInstance().displayImage(Url.serverPicUrl + banner.getTitlepic(),
                (ImageView) view.findViewById(R.id.iv_banner));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The detail activity reads the article id from this key, so the two must match.
                bundle.putString("detail_id", banner.getId());
                IntentUtil.startActivity(mContext, InformationDetailActivity_.class, bundle);
            }
        });
        // The page must be in the container before it is returned, or it would never be drawn.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // 数据换了就重建页面
        return POSITION_NONE;
    }
}

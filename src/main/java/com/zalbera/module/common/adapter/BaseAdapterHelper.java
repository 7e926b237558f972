/*
 * Holds one list row for QuickAdapter. It inflates the row layout and tags the root view with
 * itself, so a recycled view can be matched back to its helper. Child views are cached by id after
 * the first lookup. get reuses a recycled row only when it was built from the same layout,
 * updating its position; otherwise it inflates a fresh row. Each setter looks up a child through
 * the cache, applies one property and returns this for chaining.
 */
package com.zalbera.module.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbera.overall.BtApplication;

/**
 * QuickAdapter 一行的视图持有者，缓存行内按 id 找到的视图
 */
public class BaseAdapterHelper {

    /**
     * Maps view id to child view. It is filled lazily by getView(int) and stays valid because a
     * helper's layout never changes.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private int position;
    /** 本行所用的布局 */
    public int layoutId;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.layoutId = layoutId;
        this.position = position;
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag lets get() find this helper again when the list hands the same view back for
        // recycling.
        convertView.setTag(this);
    }

    /**
     * 复用 convertView 的持有者，布局不同或没有时新建一行
     */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof BaseAdapterHelper) {
            BaseAdapterHelper helper = (BaseAdapterHelper) convertView.getTag();
            // A recycled row from a different layout is not reused, since its cached views would
            // belong to the wrong layout.
            if (helper.layoutId == layoutId) {
                helper.position = position;
                return helper;
            }
        }
        return new BaseAdapterHelper(context, parent, layoutId, position);
    }

    public View getView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        // An id that findViewById cannot find caches null, so it is looked up again on every later
        // call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast, so asking for the wrong view type fails with ClassCastException where
        // the caller assigns the result.
        return (V) view;
    }

    public int getPosition() {
        return position;
    }

    public BaseAdapterHelper setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        // Hidden views use GONE, so they take no space in the row.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 用 Universal-Image-Loader 加载图片，加载中和失败时显示占位图
     */
    public BaseAdapterHelper setImageUrl(int viewId, String imageUrl) {
        ImageView view = getView(viewId);
        ImageLoader.getInstance().displayImage(imageUrl, view, BtApplication.getInstance().smallImageOptions);
        return this;
    }

    public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseAdapterHelper setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}

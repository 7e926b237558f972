/*
 * Base ListView adapter that keeps its own copy of the items and builds each row through
 * BaseAdapterHelper, leaving subclasses to fill the row in convert. With a MultiItemTypeSupport,
 * each row's layout and view type come from it; otherwise every row uses layoutResId and type 0.
 * add, addAll, replaceAll and clear change the copy and call notifyDataSetChanged so the list
 * redraws.
 */
package com.zalbera.module.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：子类只需实现 convert。增删数据的方法都会刷新列表。
 * 传入 MultiItemTypeSupport 时每行的布局和类型由它决定。
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    protected String TAG = getClass().getSimpleName();
    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;
    protected MultiItemTypeSupport<T> multiItemTypeSupport;

    public QuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        // Copied, so the caller's list and this adapter never share storage; a null list starts
        // empty.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    public QuickAdapter(Context context, List<T> data, MultiItemTypeSupport<T> multiItemTypeSupport) {
        // -1 stands for no single layout; getView then asks multiItemTypeSupport for each row's
        // layout instead.
        this(context, -1, data);
        this.multiItemTypeSupport = multiItemTypeSupport;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        // A position at or past the end gives null instead of throwing; a negative one still
        // throws.
        return position >= data.size() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 类型数比 MultiItemTypeSupport 给的多一个，这样 0..count 的类型值都可用
     */
    @Override
    public int getViewTypeCount() {
        if (multiItemTypeSupport != null)
            return multiItemTypeSupport.getViewTypeCount() + 1;
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (multiItemTypeSupport != null)
            return multiItemTypeSupport.getItemViewType(position, data.get(position));
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // layoutId decides whether BaseAdapterHelper.get may reuse convertView, which keeps rows
        // of different layouts from being mixed.
        int layoutId = multiItemTypeSupport != null
                ? multiItemTypeSupport.getLayoutId(position, data.get(position)) : layoutResId;
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutId, position);
        convert(helper, getItem(position), parent);
        return helper.getView();
    }

    protected abstract void convert(BaseAdapterHelper helper, T item, ViewGroup parent);

    public void add(T elem) {
        data.add(elem);
        notifyDataSetChanged();
    }

    public void addAll(List<T> elem) {
        data.addAll(elem);
        notifyDataSetChanged();
    }

    /**
     * 换成给定的数据（可以是本适配器从外面拿到的同一个列表）
     */
    public void replaceAll(List<T> elem) {
        // Copy first: if elem is data itself, clear() would otherwise empty it before addAll reads
        // from it.
        List<T> copy = new ArrayList<T>(elem);
        data.clear();
        data.addAll(copy);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}

/*
 * Lists subjects page by page with pull-to-refresh and automatic load-more, and opens the detail
 * activity for a tapped subject. On start it shows the last saved list from a LocalCache, then
 * requests page 1. A refresh always asks for page 1, and load-more asks for the next number held
 * in mPage. Each successful response is merged into mData by update, which pushes the whole list
 * to the adapter and writes it back to the cache with the refresh time. onCreateView must run
 * before onActivityCreated, because the latter attaches the adapter to the list view built there.
 */
package com.zalbera.module.information.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.InformationApi;
import com.zalbera.module.common.adapter.BaseAdapterHelper;
import com.zalbera.module.common.adapter.QuickAdapter;
import com.zalbera.module.common.bean.LocalCache;
import com.zalbera.module.common.controller.BaseFragment;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.information.bean.SubjectModel;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.Url;
import com.zalbera.utils.DateUtil;
import com.zalbera.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class InformationSubjectFragment extends BaseFragment implements XListView.IXListViewListener {

    private Context mContext;
    private XListView xListView;
    private List<SubjectModel> mData;
    private QuickAdapter<SubjectModel> mAdapter;

    /**
     * Last page requested; it starts at 1, so the first load-more asks for page 2.
     */
    private int mPage = 1;
    private LocalCache mListCache;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        xListView = new XListView(mContext);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setAutoLoadEnable(true);
        // This fragment receives the refresh and load-more callbacks, and these drive getData.
        xListView.setXListViewListener(this);
        xListView.setVisibility(View.VISIBLE);
        xListView.setDivider(null);
        xListView.setDividerHeight(10);
        xListView.setLayoutParams(params);
        return xListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The key is fixed, so every instance of this fragment reads and writes the same saved
        // list.
        mListCache = new LocalCache(mContext, "InformationChildFragment" + "+" + 1000);
        mData = new ArrayList<SubjectModel>();
        mAdapter = new QuickAdapter<SubjectModel>(mContext, R.layout.view_subject_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, final SubjectModel item,
                                   ViewGroup parent) {
                helper.setImageUrl(R.id.iv_subject_item, Url.serverPicUrl + item.getZtimg());
                helper.setText(R.id.tv_subject_item_title, item.getIntro());
                // Each bind sets a new click listener, so a recycled row always opens the subject
                // it currently shows.
                helper.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(InformationSubjectDetailActivity.KEY_SUBJECT_MODEL, item);
                        // the detail page reads the model from the "bundle" extra
                        Intent intent = new Intent(context, InformationSubjectDetailActivity.class);
                        intent.putExtra("bundle", bundle);
                        context.startActivity(intent);
                    }
                });
            }
        };

        xListView.setAdapter(mAdapter);
        // Cached items go only to the adapter, not into mData, so the first successful page-1
        // response replaces them on screen. A cache that fails to parse is ignored, and the fetch
        // below still runs.
        String cacheData = mListCache.getJsonData();
        if (!TextUtils.isEmpty(cacheData)) {
            try {
                List<SubjectModel> list = JSON.parseArray(cacheData, SubjectModel.class);
                xListView.setRefreshTime(mListCache.getDate());
                mAdapter.replaceAll(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getData(1);
    }

    /**
     * Requests one page. The page number is captured for the callback, which merges page 1 at the
     * top and appends any other page.
     */
    private void getData(final int page) {
        InformationApi.getSubjectList(page, new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                // An empty body only ends the spinners and leaves the list as it was.
                if (TextUtils.isEmpty(data)) {
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                } else {
                    try {
                        List<SubjectModel> list = JSON.parseArray(data, SubjectModel.class);
                        update(list, page == 1);
                    } catch (Exception e) {
                        ToastUtil.showErrorSuperToast(getResources().getString(R.string.cannot_connect_internet));
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                // getResources needs the fragment to be attached, so the toast is skipped when the
                // response arrives after the fragment has left.
                if (isAdded()) {
                    ToastUtil.showErrorSuperToast(getResources().getString(R.string.cannot_connect_internet));
                }
                // the failed page is asked for again by the next load-more
                if (page > 1)
                    mPage = page - 1;
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }
        });
    }

    /**
     * On a non-empty list, both the adapter and the cache are rebuilt from the full mData. A null
     * or empty list only stops the spinners and updates the shown refresh time.
     */
    private void update(List<SubjectModel> list, boolean isFront) {
        String refreshTime = DateUtil.currentDatetime();
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(refreshTime);
        if (list != null && list.size() > 0) {
            if (isFront) {
                // prepend the first page in order, moving already known items to the top
                for (int i = list.size() - 1; i >= 0; i--) {
                    SubjectModel model = list.get(i);
                    // contains and remove rely on SubjectModel's equals. Walking backwards keeps
                    // the server's order: with mData [B, C] and page [A, B], B first moves to the
                    // front and then A goes before it, giving [A, B, C].
                    if (mData.contains(model))
                        mData.remove(model);
                    mData.add(0, model);
                }
            } else {
                // Later pages are appended as they come, without the duplicate check used for page
                // 1.
                mData.addAll(list);
            }
            mAdapter.replaceAll(mData);
            mListCache.setJsonData(JSON.toJSONString(mData));
            mListCache.setDate(refreshTime);
            mListCache.saveCache();
        }
    }

    @Override
    public void onRefresh() {
        getData(1);
    }

    @Override
    public void onLoadMore() {
        // The increment happens before the request, which is why onFailed rolls mPage back by one.
        getData(++mPage);
    }

    @Override
    public void onStateChange(boolean isHeader, int state) {

    }
}

/*
 * Loads the signed-in user's saved articles once and shows them in an XListView through
 * InformationQuickAdapter. A loading layout covers the list until the request answers. It is then
 * replaced by the items or by an empty-state layout, which also appears when parsing fails or the
 * request fails.
 */
package com.zalbera.module.person.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalbera.R;
import com.zalbera.api.InformationApi;
import com.zalbera.module.common.adapter.QuickAdapter;
import com.zalbera.module.common.bean.UserInfo;
import com.zalbera.module.common.controller.BaseFragment;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.information.adapter.InformationQuickAdapter;
import com.zalbera.module.information.bean.InformationItem;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.ToastUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 资讯收藏
 */
@EFragment(R.layout.fragment_person_information_collect)
public class PersonCollectInformationFragment extends BaseFragment implements XListView.IXListViewListener{
    @ViewById(R.id.listview)
    XListView xListView;
    private QuickAdapter<InformationItem> mAdapter;

    @AfterViews
    void  init(){
        showLoadingLayout();
        // Pull-to-refresh is turned off. Auto-load is on, but onLoadMore below does nothing.
        xListView.setPullRefreshEnable(false);
        xListView.setAutoLoadEnable(true);
        xListView.setXListViewListener(this);

        // The adapter is attached before initData, so the success callback can add items straight
        // into the visible list.
        mAdapter = new InformationQuickAdapter(getActivity());
        xListView.setAdapter(mAdapter);

        initData();
    }

    private void initData(){
        BtApplication btApplication= (BtApplication) getActivity().getApplication();
        UserInfo user=btApplication.getUserInfo();
        // The request sends the token, username and uid from the application's UserInfo, with null
        // and "sync" as the last two arguments.
        InformationApi.getInfoCollect(user.getAccess_token(),user.getUsername(), user.getUid(),null, "sync", new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                hideLoadingLayout();

                try {
                    // The items sit as a JSON array under "favorList". A missing key or empty
                    // array falls through to the "no saved articles" layout.
                    String jsonList = JSON.parseObject(data).getString("favorList");
                    List<InformationItem>list= JSON.parseObject(jsonList, new TypeReference<List<InformationItem>>(){});
                    if (list != null&&list.size()>0) {
                        mAdapter.addAll(list);
                    } else {
                        //暂无收藏文章
                        showErrorlayout(R.mipmap.ic_error_no_informtion,"您没有收藏过任何文章",false);
                    }
                } catch (Exception e) {
                    // A parse error shows both the connection toast and the empty-state layout.
                    ToastUtil.showErrorSuperToast(getResources().getString(R.string.cannot_connect_internet));
                    showErrorlayout(R.mipmap.ic_error_no_informtion,"您没有收藏过任何文章",false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                ToastUtil.showErrorSuperToast(getResources().getString(R.string.cannot_connect_internet));
                showErrorlayout(R.mipmap.ic_error_no_informtion,"您没有收藏过任何文章",false);
                hideLoadingLayout();
            }
        });

    }

    /**
     * All three list callbacks are empty, so the list holds only what the single request in
     * initData returned.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onStateChange(boolean isHeader, int state) {

    }
}

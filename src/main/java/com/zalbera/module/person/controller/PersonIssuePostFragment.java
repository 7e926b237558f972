/*
 * Lists the threads a user has posted. Pages are fetched from the server and appended to an
 * IssuePostAdapter, and tapping a row opens its thread. Arguments may supply "ismine" and "uid";
 * without them isMine stays true and uid stays null. Each load-more raises currentPage and
 * requests the next page. A page shorter than 20 items turns loading more off, and if nothing has
 * been added at all the no-posts layout is shown.
 */
package com.zalbera.module.person.controller;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalbera.R;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.controller.BaseFragment;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.person.adapter.IssuePostAdapter;
import com.zalbera.module.person.bean.IssuePost;
import com.zalbera.module.person.bean.PersonDataBase;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_person_post_issue)
public class PersonIssuePostFragment extends BaseFragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {
    @ViewById(R.id.listview)
    XListView listView;
    private IssuePostAdapter adapter;
    /**
     * The page to request next; it starts at 1 and is only ever raised, by onLoadMore.
     */
    private int currentPage = 1;
    private String uid;
    private boolean isMine = true;

    @AfterViews
    void init() {
        showLoadingLayout();
        if (getArguments() != null) {
            // "ismine" defaults to true when absent. It selects the "您" wording and is also handed
            // to the adapter.
            isMine = getArguments().getBoolean("ismine", true);
            uid = getArguments().getString("uid", "");
        }
        adapter = new IssuePostAdapter(getActivity(), isMine);
        // Refresh is off and auto-load is on, so reaching the bottom triggers onLoadMore.
        listView.setPullRefreshEnable(false);
        listView.setAutoLoadEnable(true);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        getIssuePostList(currentPage);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The list position counts the header row, so one is subtracted to get the adapter
                // index; the thread is opened by its tid.
                bundle.putString("tid", adapter.getItem(position - 1).getTid());
                IntentUtil.startActivity(getActivity(), ForumPostActivity_.class, bundle);
            }
        });
    }

    /**
     * 获取发贴列表
     */
    private void getIssuePostList(int page) {
        UserApi.getPersonIssuePost(uid, page, new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                Log.e(TAG, data);
                PersonDataBase<IssuePost> dataBase =
                        JSON.parseObject(data, new TypeReference<PersonDataBase<IssuePost>>() {
                        });
                // Each page is appended and the adapter is never cleared, since pages are only
                // requested forward from 1.
                if (dataBase.getVariables() != null && dataBase.getVariables().getData() != null) {
                    adapter.addData(dataBase.getVariables().getData());
                }
                // Example: a page with 20 posts keeps load-more on, so the next scroll asks for
                // page 2; a page with 7 posts, or with no data, switches it off.
                if (dataBase.getVariables() == null
                        || dataBase.getVariables().getData() == null
                        || dataBase.getVariables().getData().size() < 20) {
                    listView.setPullLoadEnable(false);
                }

                // The count covers every page loaded so far, so the empty layout shows only when
                // nothing has been added.
                if (adapter.getCount() == 0) {
                    showErrorlayout(R.mipmap.ic_error_no_post, isMine ? "您没有发布过任何贴子" : "TA没有发布过任何贴子", false);
                }
                hideLoadingLayout();
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                // The failure message from the callback is shown as it is.
                ToastUtil.showErrorSuperToast(msg);
                hideLoadingLayout();
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        currentPage++;
        getIssuePostList(currentPage);
    }

    @Override
    public void onStateChange(boolean isHeader, int state) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}

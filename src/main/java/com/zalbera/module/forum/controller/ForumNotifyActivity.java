/*
 * Shows the first page of the user's forum notices in a list. The request runs on view setup. On
 * success the list gets a new adapter, and the cached notice on the application's user info is
 * replaced with an empty Notice. Loading more is turned off when the page is not full, and an
 * empty list shows a no-notice layout without a retry button.
 */
package com.zalbera.module.forum.controller;

import android.support.v7.app.ActionBar;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.forum.adapter.NotifyAdapter;
import com.zalbera.module.forum.bean.ForumDataBase;
import com.zalbera.module.forum.bean.ForumVariables;
import com.zalbera.module.forum.bean.Notice;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forum_notify)
public class ForumNotifyActivity extends SlideFinshBaseActivity {

    @ViewById(R.id.listview)
    XListView listView;
    private NotifyAdapter adapter;

    @AfterViews
    void init() {
        // Only page 1 is ever requested here, both on setup and on retry.
        getNotify(1);
        listView.setPullRefreshEnable(false);
        initActionBar();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("通知");
    }

    private void getNotify(final int page) {
        showLoadingLayout();
        ForumApi.getForumNotice(page, new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                ForumDataBase dataBase = JSON.parseObject(data, ForumDataBase.class);
                if (dataBase.getVariables() != null) {
                    updataUI(dataBase.getVariables());
                    // The cached notice is replaced only when the reply has variables. A failed or
                    // empty reply leaves it as it was.
                    BtApplication.getInstance().getUserInfo().setNotice(new Notice());
                }
                Log.e(TAG, data);
                hideLoadingLayout();
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                // The failure text from the callback is shown directly, and the layout offers a
                // retry.
                showErrorlayout(msg);
            }
        });
    }

    private void updataUI(ForumVariables data) {
        // A new adapter is built on every load rather than being appended to, so a retry replaces
        // the list.
        adapter = new NotifyAdapter(this, data.getList());
        listView.setAdapter(adapter);
        // A short page means there is nothing more to load. For example, with perpage 20 and count
        // 7 load-more is turned off, while count 20 leaves it on.
        if (data.getCount() != data.getPerpage()) {
            listView.setPullLoadEnable(false);
        }
        if (adapter.getCount() == 0) {
            // The final false is passed for the no-notice case; the retry path uses the error
            // layout without it.
            showErrorlayout(R.mipmap.ic_error_no_notify, "您暂时还未收到任何通知", false);
        }
    }

    @Override
    public void onErrorClickTryAgain() {
        super.onErrorClickTryAgain();
        getNotify(1);
    }
}

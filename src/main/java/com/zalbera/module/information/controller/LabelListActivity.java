/*
 * Lists one author's works. init sets up a custom action bar title and an XListView with
 * pull-to-refresh, load-more and auto-load all off. initData then requests the author record using
 * the bundle's "key_author_id" value. The response object has "authorList" and "newsList" strings:
 * the first author's name becomes the title, and the works replace the adapter's contents.
 */
package com.zalbera.module.information.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.R;
import com.zalbera.api.InformationApi;
import com.zalbera.module.common.adapter.QuickAdapter;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.information.adapter.InformationQuickAdapter;
import com.zalbera.module.information.bean.AuthorModel;
import com.zalbera.module.information.bean.InformationItem;
import com.zalbera.overall.BtHttpCallBack;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * @Description : 标签列表
 */
@EActivity(R.layout.activity_label_list)
public class LabelListActivity extends SlideFinshBaseActivity {
    /**
     * Adapter for the author's works; updateAuthorWorks replaces its contents wholesale.
     */
    private QuickAdapter<InformationItem> mAuthorAdapter;
    /**
     * Title view taken from the custom action bar layout; it is set once the author data arrives.
     */
    private TextView tvTitle;
    @ViewById(R.id.xlv_label_list)
    XListView xListView;

    @AfterViews
    void init() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_commentpost);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The custom layout's issue view is hidden, so only its title is used here.
        TextView issue = (TextView) actionBar.getCustomView().findViewById(R.id.issue);
        issue.setVisibility(View.GONE);
        tvTitle = (TextView) actionBar.getCustomView().findViewById(R.id.title);

        mAuthorAdapter = new InformationQuickAdapter(this);
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setAutoLoadEnable(false);
        xListView.setAdapter(mAuthorAdapter);
        initData();
    }

    private void initData(){
        Intent intent = getIntent();
        // Without an intent or a "bundle" extra, no request is made.
        if (intent!=null){
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle!=null){
                String authorId = bundle.getString("key_author_id");
                InformationApi.getAuthorInfoUrl(authorId, new BtHttpCallBack() {
                    @Override
                    public void onSucceed(String data) {
                        super.onSucceed(data);
                        // The loading layout is hidden on any successful response; any exception
                        // while parsing shows the error layout.
                        hideLoadingLayout();
                        Log.i(TAG, "作者信息：" + data);
                        try {
                            JSONObject obj = JSON.parseObject(data);
                            String authorInfo = obj.getString("authorList");
                            String works = obj.getString("newsList");
                            // Works are parsed only when authorList is present. An empty author
                            // list or empty works leaves the list as it was, with no error shown.
                            if (!TextUtils.isEmpty(authorInfo)){
                                List<AuthorModel> authors =
                                        JSON.parseArray(authorInfo,AuthorModel.class);
                                if (authors!=null && authors.size()>0){
                                    tvTitle.setText(authors.get(0).getName() + "的专栏作品");
                                }
                                if (!TextUtils.isEmpty(works)){
                                    List<InformationItem> authorWorks =
                                            JSON.parseArray(works, InformationItem.class);
                                    if (authorWorks!=null && authorWorks.size()>0){
                                        updateAuthorWorks(authorWorks);
                                    }
                                }
                            }
                        }catch (Exception e){
                            showErrorlayout(-1, "加载失败", false);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable, String msg) {
                        super.onFailed(throwable, msg);
                        showErrorlayout(-1, "加载失败", false);
                    }
                });
            }
        }
    }

    /**
     * The list is replaced rather than appended to, since paging is turned off in init.
     */
    private void updateAuthorWorks(List<InformationItem> authorWorks) {
        mAuthorAdapter.replaceAll(authorWorks);
    }

}

/*
 * Lists the comments a user has posted on articles, each row showing the article title, time and
 * text and opening the article when tapped. The user is the signed-in one unless fragment
 * arguments are present; then their "uid" is used and the wording switches from "您" to "TA". A
 * single request in init loads the rows, which are added once, in onSucceed.
 */
package com.zalbera.module.person.controller;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalbera.R;
import com.zalbera.api.InformationApi;
import com.zalbera.module.common.adapter.BaseAdapterHelper;
import com.zalbera.module.common.adapter.QuickAdapter;
import com.zalbera.module.common.controller.BaseFragment;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.information.bean.CommentModel;
import com.zalbera.module.information.controller.InformationDetailActivity_;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.ToastUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_person_information_collect)
public class PersonIssueCommentFragment extends BaseFragment implements XListView.IXListViewListener {
    @ViewById(R.id.listview)
    XListView xListView;

    private QuickAdapter<CommentModel> mAdapter;

    /**
     * Starts true and is set to false in initData when arguments exist. Rows are bound only after
     * the response arrives, so convert sees the final value.
     */
    private boolean isMyself = true;

    @AfterViews
    void init() {
        showLoadingLayout();
        // Refresh is off and auto-load is on, so reaching the bottom calls onLoadMore.
        xListView.setPullRefreshEnable(false);
        xListView.setAutoLoadEnable(true);
        xListView.setXListViewListener(this);
        mAdapter = new QuickAdapter<CommentModel>(getActivity(), R.layout.item_issue_post) {
            @Override
            protected void convert(BaseAdapterHelper helper, final CommentModel item, ViewGroup parent) {
                // Every row gets the same "文章" label, with the article icon drawn above it.
                helper.setText(R.id.issue_logo, "文章");
                TextView tvLogo = helper.getView(R.id.issue_logo);
                Drawable drawableTop = context.getResources().getDrawable(R.mipmap.ic_comment_article);
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its intrinsic size first; without bounds the icon would not appear.
                drawableTop.setBounds(0, 0, drawableTop.getIntrinsicWidth(), drawableTop.getIntrinsicHeight());
                tvLogo.setCompoundDrawables(null, drawableTop, null, null);

                String title = item.getArticleTitle();
                if (isMyself) {
                    // Example: a title "Hello" gives "您评论了文章《Hello》" on the own list and
                    // "TA评论了文章《Hello》" for another user.
                    title = "您评论了文章《" + title + "》";
                } else {
                    title = "TA评论了文章《" + title + "》";
                }
                helper.setText(R.id.issue_title, title);
                helper.setText(R.id.issue_time, item.getSaytime());
                helper.setText(R.id.issue_msg, item.getSaytext());

                helper.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // The article is opened by its aid, passed as "detail_id".
                        bundle.putString("detail_id", item.getAid());
                        IntentUtil.startActivity(context, InformationDetailActivity_.class, bundle);
                    }
                });
            }
        };
        xListView.setAdapter(mAdapter);

        initData();
    }

    private void initData() {
        BtApplication application = (BtApplication) getActivity().getApplication();
        // The signed-in user's uid is the default; it is replaced whenever arguments are present,
        // even if they have no "uid".
        String uid = application.getUserInfo().getUid();
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
            isMyself = false;
        }
        InformationApi.getUserComment(uid, new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                // The loading layout is hidden before parsing, so a parse error leaves an empty
                // list with only a toast.
                hideLoadingLayout();
                Log.i(TAG, "评论列表：" + data);
                try {
                    // The body is parsed as a bare JSON array of CommentModel; a null or empty
                    // result shows the no-comments layout instead.
                    List<CommentModel> list = JSON.parseObject(data, new TypeReference<List<CommentModel>>() {
                    });
                    if (list != null && list.size() > 0) {
                        mAdapter.addAll(list);
                    } else {
                        showErrorlayout(R.mipmap.ic_error_no_informtion, isMyself ? "您没有评论过任何文章" : "TA没有评论过任何文章", false);
                    }
                } catch (Exception e) {
                    // A parse failure shows the same no-connection text as a network failure.
                    ToastUtil.showErrorSuperToast(getResources().getString(R.string.cannot_connect_internet));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                ToastUtil.showErrorSuperToast(getResources().getString(R.string.cannot_connect_internet));
                hideLoadingLayout();
            }
        });
    }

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

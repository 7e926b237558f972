/*
 * Keyword search over information items, shown in a paged XListView with the keyword highlighted
 * in titles. Each text change and each IME search action stores the trimmed text in mKeywords and
 * requests page 1. Reaching the list end calls onLoadMore, which requests the next page. Each
 * response is compared with the keywords captured when its request was made, so replies for older
 * queries are discarded. A failed load-more rolls mPage back. Tapping a row opens a video or
 * article screen depending on the item type.
 */
package com.zalbera.module.common.controller;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.InformationApi;
import com.zalbera.module.common.adapter.BaseAdapterHelper;
import com.zalbera.module.common.adapter.QuickAdapter;
import com.zalbera.module.common.constant.Constant;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.information.bean.InformationItem;
import com.zalbera.module.information.controller.InformationDetailActivity_;
import com.zalbera.module.information.controller.InformationVideoActivity_;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.SystemUtils;
import com.zalbera.utils.ToastUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 搜索界面
 */
@EActivity(R.layout.activity_search)
public class SearchActivity extends SlideFinshBaseActivity implements XListView.IXListViewListener {
    @ViewById(R.id.layout_search_none)
    View noneLayout;
    @ViewById(R.id.xlv_search_list)
    XListView xListView;
    private EditText etKey;
    private QuickAdapter<InformationItem> mAdapter;
    private String mKeywords;
    /**
     * Last page requested. It starts at 1, is reset to 1 by any page-1 search, and is
     * pre-incremented by onLoadMore.
     */
    private int mPage = 1;


    @AfterViews
    void initUI() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setCustomView(R.layout.view_search_bar);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        etKey = (EditText) ab.getCustomView().findViewById(R.id.cet_search_key);
        // The IME search action re-runs page 1 with the current text and hides the keyboard.
        // Returning false leaves default editor-action handling in place.
        etKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mKeywords = textView.getText().toString().trim();
                    search(1);
                    SystemUtils.hideInput(textView);
                }
                return false;
            }
        });
        etKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke sends a page-1 request. Responses that arrive for text no longer
                // in the box are dropped in onSucceed.
                mKeywords = s.toString().trim();
                search(1);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mAdapter = new QuickAdapter<InformationItem>(this, R.layout.view_item_search) {
            @Override
            protected void convert(BaseAdapterHelper helper, final InformationItem item, ViewGroup parent) {
                String title = item.getTitle();
                // The check is case-sensitive, and every occurrence is wrapped in a red font tag
                // before Html.fromHtml renders it. For example, title "Java news" with keywords
                // "news" becomes "Java <font color='red'>news</font>". mKeywords is read at bind
                // time, not at query time.
                if (title.contains(mKeywords)) {
                    title = title.replace(mKeywords, "<font color='red'>" + mKeywords + "</font>");
                }
                helper.setText(R.id.tv_search_title, Html.fromHtml(title));
                helper.setText(R.id.tv_search_content, item.getSmalltext());

                String classname = item.getClassname();
                // The label is made visible on every bind before being hidden for empty names.
                // Recycled row views would otherwise keep the hidden state from an earlier item.
                helper.setVisible(R.id.tv_search_classname, true);
                helper.setText(R.id.tv_search_classname, "[ " + classname + " ]");
                if (TextUtils.isEmpty(classname)) {
                    helper.setVisible(R.id.tv_search_classname, false);
                }
                helper.setText(R.id.tv_search_time, item.getNewstime());
                helper.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("detail_id", item.getId());
                        bundle.putString("key_video_type", item.getType());
                        // For video items, the id is temporarily swapped for getIds() only while
                        // the item is serialized into key_video_item, then restored so the
                        // adapter's item is unchanged. detail_id still carries the original id.
                        if (Constant.TYPE_COLUMN_VIDEO.equalsIgnoreCase(item.getType())) { //视频
                            String id = item.getId();
                            item.setId(item.getIds());
                            bundle.putString("key_video_item", JSON.toJSONString(item));
                            item.setId(id);
                            IntentUtil.startActivity(context, InformationVideoActivity_.class, bundle);
                        } else {
                            IntentUtil.startActivity(context, InformationDetailActivity_.class, bundle);
                        }
                    }
                });
            }
        };
        xListView.setAdapter(mAdapter);
        // Pull-to-refresh is off, which is why onRefresh is empty. Auto load-more is on and drives
        // onLoadMore.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(true);
        xListView.setAutoLoadEnable(true);
        xListView.setXListViewListener(this);
        // Showing the keyboard is delayed 100 ms after setup.
        etKey.postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemUtils.showInput(etKey);
            }
        }, 100);
        // Any touch on the list hides the keyboard. Returning false lets the list still scroll and
        // handle clicks.
        xListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SystemUtils.hideInput(etKey);
                return false;
            }
        });

    }

    private void search(final int page) {
        // Empty keywords hide both the list and the empty-state layout, clear the rows and send no
        // request.
        if (TextUtils.isEmpty(mKeywords)) {
            xListView.setVisibility(View.GONE);
            noneLayout.setVisibility(View.GONE);
            mAdapter.clear();
            return;
        }
        // A page-1 search resets the counter, so the next load-more asks for page 2.
        if (page == 1) {
            mPage = 1;
        }
        // Snapshot of the query this request was made for, compared in onSucceed against the live
        // mKeywords.
        final String keywords = mKeywords;
        InformationApi.postSearch(mKeywords, page, new BtHttpCallBack() {

            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                // Keywords may have been cleared or changed while the request was in flight. In
                // that case the response is dropped.
                if (TextUtils.isEmpty(mKeywords)) {
                    xListView.setVisibility(View.GONE);
                    noneLayout.setVisibility(View.GONE);
                    mAdapter.clear();
                    return;
                }
                if (!keywords.equals(mKeywords)) {
                    return;
                }
                // Old rows are cleared only when a page-1 reply for the current query arrives, so
                // earlier results stay visible until then.
                if (page == 1) {
                    mAdapter.clear();
                }
                try {
                    // The response must be a JSON object whose "searchResult" field holds an array
                    // of items. A missing or empty field means no results.
                    String json = JSON.parseObject(data).getString("searchResult");
                    if (!TextUtils.isEmpty(json)) {
                        List<InformationItem> list = JSON.parseArray(json, InformationItem.class);
                        updateList(list);
                    } else {
                        // An empty later page with rows already shown means the end was reached.
                        // An empty first page, or no rows at all, switches to the empty-state
                        // layout instead.
                        if (page != 1 && mAdapter.getCount() > 0) {
                            ToastUtil.showErrorSuperToast("没有更多了");
                            xListView.stopLoadMore();
                        } else {
                            xListView.setVisibility(View.GONE);
                            noneLayout.setVisibility(View.VISIBLE);
                            mAdapter.clear();
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including malformed JSON, shows the same cannot-connect
                    // message as a network failure.
                    ToastUtil.showErrorSuperToast(getResources().getString(R.string.cannot_connect_internet));
                    xListView.stopLoadMore();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Throwable t, String strMsg) {
                super.onFailed(t, strMsg);
                // Rolls back only if no newer load-more or page-1 reset has changed mPage since.
                // For example, mPage goes from 2 to 3 in onLoadMore; page 3 fails, mPage returns
                // to 2, and the next load-more asks for page 3 again.
                if (page > 1 && page == mPage) {
                    mPage--;
                }
                xListView.stopLoadMore();
                ToastUtil.showErrorSuperToast(getResources().getString(R.string.cannot_connect_internet));
            }
        });
    }

    /**
     * A null or empty list changes nothing, so the current visibility and rows stay as they are.
     */
    void updateList(List<InformationItem> list) {
        if (list != null && list.size() > 0) {
            xListView.setVisibility(View.VISIBLE);
            noneLayout.setVisibility(View.GONE);
            mAdapter.addAll(list);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // mPage is incremented before the request and goes back if it fails.
        search(++mPage);
    }

    @Override
    public void onStateChange(boolean isHeader, int state) {

    }
}

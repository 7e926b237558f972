/*
 * Shows a paged list of hot posts for the forum passed in the "forum" argument. onCreate fills the
 * list from a LocalCache named after that forum, so old items show before any network call. The
 * first network refresh waits until the page is visible, resumed and done with its layout
 * animation. Pull-to-refresh reloads page 1, and load-more asks for the next page. onDestroy
 * writes the list and the last refresh time back to the same cache.
 */
package com.zalbera.module.forum.controller;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.module.common.bean.LocalCache;
import com.zalbera.module.common.controller.BaseFragment;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.forum.adapter.HotPostChildAdapter;
import com.zalbera.module.forum.bean.ForumDataBase;
import com.zalbera.module.forum.bean.HotPostItem;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.DateUtil;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_forum_hotpost_child)
public class ForumHotPostChildFragment extends BaseFragment implements XListView.IXListViewListener {
    @ViewById(R.id.listview)
    XListView listView;
    @ViewById(R.id.tiplayout)
    LinearLayout tipLayout;

    /**
     * The adapter was given this same list object, so changing it and calling notifyDataSetChanged
     * updates the screen.
     */
    private List<HotPostItem> data;
    private HotPostChildAdapter adapter;
    private String forum;
    private int current_page;
    private String refershDate;
    private LocalCache cache;
    /**
     * isFristInit makes the automatic refresh run once. isAnimation starts as true, so that first
     * refresh waits for onAnimationEnd.
     */
    private boolean isFristInit = true;
    private boolean isAnimation = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        data = new ArrayList<>();
        forum = getArguments().getString("forum");
        current_page = 1;
        adapter = new HotPostChildAdapter(getActivity());
        adapter.setData(data);
        //加载缓存
        cache = new LocalCache(getActivity(), "ForumHotPostChildFragment" + forum);
        // A cached JSON list is loaded only when it is not empty and parses. Otherwise the list
        // starts empty.
        String cacheString = cache.getJsonData();
        if (!cacheString.equals("")) {
            try {
                List<HotPostItem> cacheData = JSON.parseObject(cacheString, new TypeReference<List<HotPostItem>>() {
                });
                if (cacheData.size() > 0) {
                    addData(cacheData, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @AfterViews
    void initUI() {
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        // Until a new refresh finishes, the header shows the refresh time saved in the cache.
        listView.setRefreshTime(cache.getDate());

        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        if (adapter.getCount() != 0) {
            listView.setVisibility(View.VISIBLE);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Position 0 is the XListView header row, so the item at index i is shown at
                // position i + 1.
                HotPostItem hotPostItem = data.get(position - 1);
                bundle.putString("tid", hotPostItem.getTid());
                bundle.putString("forumName", hotPostItem.getForumname());
                IntentUtil.startActivity(getActivity(), ForumPostActivity_.class, bundle);
            }
        });
        listView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e(TAG, "动画结束");
                isAnimation = false;
                updata();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        updata();
    }


    @Override
    public void onResume() {
        super.onResume();
        updata();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updata();
    }

    public void updata() {
        // All four conditions must hold at once. Views, lifecycle and animation each call this
        // method, and whichever call comes last starts the one automatic refresh.
        if (isFristInit && getUserVisibleHint() && isResumed() && !isAnimation) {
            listView.setVisibility(View.VISIBLE);
            listView.autoRefresh();
            isFristInit = false;
        }
        // after the first load the XListView layout animation is removed
        if (!isFristInit && listView != null) {
            // Removing the layout animation keeps the list from playing it again once it has been
            // filled.
            listView.setLayoutAnimation(null);
        }

    }

    /**
     * 论坛首页 最新热帖列表
     */
    private void getHotPostList(final int page) {
        ForumApi.getForumHostHomeList(forum, page, new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                ForumDataBase hotPostDataBase = null;
                try {
                    hotPostDataBase = JSON.parseObject(data, ForumDataBase.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (hotPostDataBase != null && hotPostDataBase.getVariables() != null) {
                    // A response that fails to parse, or has no variables, adds nothing but still
                    // stops the loading indicators. Page 1 replaces the list, and later pages are
                    // appended.
                    addData(hotPostDataBase.getVariables().getData(), 1 == page);
                }

                hideLoadingLayout();
                // The refresh time is set on every successful response, and onDestroy saves it to
                // the cache.
                refershDate = DateUtil.currentDatetime();
                listView.setVisibility(View.VISIBLE);
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setRefreshTime(refershDate);
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                ToastUtil.showErrorSuperToast(msg);
                // A failed load-more gives its page back, so the next one asks for it again.
                if (page > 1)
                    current_page--;
                listView.stopLoadMore();
                listView.stopRefresh();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The page counter goes back to 1 on refresh, so the next load-more asks for page 2.
        getHotPostList(1);
        current_page = 1;
    }

    @Override
    public void onLoadMore() {
        // The page number is increased before the request; a failed load-more gives it back.
        current_page++;
        // For example, at page 3 a load-more asks for page 4, and if it fails the counter goes
        // back to 3.
        getHotPostList(current_page);
    }

    @Override
    public void onStateChange(boolean isHeader, int state) {
    }

    /**
     * 添加数据
     *
     * @param list
     * @param flag true 刷新数据  false 添加数据
     */
    private void addData(List<HotPostItem> list, boolean flag) {
        // A null or empty result never clears the list, so a refresh that returns nothing keeps
        // the items already shown.
        if (list != null && list.size() != 0) {
            // When the list is empty, new items are added whatever the flag says. When it already
            // has items, true replaces them and false appends to them.
            if (data.size() == 0) {
                data.addAll(list);
                adapter.notifyDataSetChanged();
            } else {
                if (!flag) {//load data
                    data.addAll(list);
                } else {//refersh data
                    data.clear();
                    data.addAll(list);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The whole current list is saved, including pages added by load-more, so the next
        // onCreate shows it again.
        String cacheString = JSON.toJSONString(data);
        cache.setJsonData(cacheString);
        // Without a successful refresh here, the time of the last one stays as saved.
        if (refershDate != null)
            cache.setDate(refershDate);
        cache.saveCache();
    }
}

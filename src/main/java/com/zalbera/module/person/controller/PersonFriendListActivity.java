/*
 * Shows one paged list of people (friends, followed users or followers, chosen by the "type" int
 * in the launching bundle) for either the signed-in user (empty "uid") or another user. init reads
 * the bundle, builds the adapter and title, then requests page 1. Every list request shares the
 * single callBack, which clears the adapter on page 1 and appends on later pages. Load-more
 * advances currentPage, and a failed later page steps it back. A row's popup offers the removal
 * that matches the type, and each successful removal resets currentPage to 1 and reloads, so the
 * list is rebuilt from the server.
 */
package com.zalbera.module.person.controller;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalbera.R;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.person.adapter.FriendsAdapter;
import com.zalbera.module.person.bean.FriendItem;
import com.zalbera.module.person.bean.PersonDataBase;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.DisplayUtil;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.JsonUtil;
import com.zalbera.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_person_friend_list)
public class PersonFriendListActivity extends SlideFinshBaseActivity implements XListView.IXListViewListener {

    /**
     * These three values are the accepted "type" extras; they select the API call, the title, the
     * empty-list wording, the popup action and which response field holds the list.
     */
    public static final int FRIEND = 0;// 好友
    public static final int FOLLOWING = 1;// 关注
    public static final int FOLLOWER = 2;// 粉丝
    @ViewById(R.id.contentlist)
    XListView xListView;
    /**
     * Empty means the signed-in user's own list; it also picks the "我的"/"TA的" title prefix, the
     * empty-list wording and the adapter's isMine flag.
     */
    private String uid;
    private int type;
    private FriendsAdapter adapter;
    /**
     * Page numbers start at 1; a page-1 response replaces the adapter contents instead of
     * appending to them.
     */
    private int currentPage = 1;// 当前页
    /**
     * Set by initActionBar and reused in callBack's empty-list message, so it must be set before
     * the first response arrives.
     */
    private String typeName;

    @AfterViews
    void init() {
        // initData runs before initActionBar because the title needs uid and type; the first
        // request comes after both, so callBack finds the adapter and typeName ready.
        initData();
        initActionBar();
        showLoadingLayout();
        getFriendList(currentPage);
        // Pull-to-refresh stays off; only load-more at the bottom is wired, with auto-load so
        // reaching the end triggers onLoadMore.
        xListView.setPullRefreshEnable(false);
        xListView.setAutoLoadEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
    }

    private void initData() {
        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        // A missing "uid" key defaults to "", which the rest of the class treats as the signed-in
        // user.
        uid = bundle.getString("uid", "");
        type = bundle.getInt("type");
        boolean isMine = TextUtils.isEmpty(uid);
        // The adapter starts empty and is filled only through callBack.
        adapter = new FriendsAdapter(new ArrayList<FriendItem>(), isMine);
        adapter.setListener(new FriendsAdapter.OnAdapterClickListener() {
            @Override
            public void onAdapterClick(int position, View view) {
                // showPopWindow hands this position straight to adapter.getItem, with no header
                // offset.
                showPopWindow(position, view);
            }
        });
        xListView.setAdapter(adapter);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("uid", adapter.getItem(position - 1).getUid());// 去掉headview
                // Starts PersonFriendDataActivity_ with the tapped person's uid under the "uid"
                // key.
                IntentUtil.startActivity(PersonFriendListActivity.this, PersonFriendDataActivity_.class, bundle);
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        switch (type) {
            case FRIEND:
                typeName = "好友";
                break;
            case FOLLOWING:
                typeName = "关注";
                break;
            case FOLLOWER:
                typeName = "粉丝";
                break;
            default:
                break;
        }
        // Example: uid "" with type FOLLOWER gives "我的粉丝"; uid "42" with type FRIEND gives
        // "TA的好友".
        actionBar.setTitle((uid.equals("") ? "我的" : "TA的") + typeName);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 获取好友列表
     */
    private void getFriendList(int page) {
        // The endpoint depends only on type. All three share callBack, so the parsing there has to
        // handle each response shape.
        if (type == FRIEND) {
            UserApi.getFriendList(uid, page, callBack);
        } else if (type == FOLLOWER) {
            UserApi.getFollowerList(uid, page, callBack);
        } else if (type == FOLLOWING) {
            UserApi.getFollowingList(uid, page, callBack);
        }
    }

    /**
     * 删除关注
     */
    private void deleteFollow(String fuid) {
        // The loading dialog shown here is hidden in both onSucceed and onFailed, so every outcome
        // clears it.
        showLoadingDialog();
        UserApi.deleteFollow(fuid, new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                PersonDataBase dataBase = JsonUtil.parseObject(data, new TypeReference<PersonDataBase<String>>() {
                });
                if (dataBase != null && dataBase.getMessage() != null) {
                    // A response carrying a message counts as success. Paging restarts at 1, so
                    // callBack clears the adapter and reloads without the removed person, and the
                    // server's message is toasted.
                    PersonFriendListActivity.this.currentPage = 1;
                    getFriendList(currentPage);
                    ToastUtil.showSuperToast(dataBase.getMessage().getMessagestr());
                } else {
                    // A missing or unparseable body keeps the current list and shows the generic
                    // server-error text.
                    ToastUtil.showErrorSuperToast(R.string.server_error);
                }
                PersonFriendListActivity.this.hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                PersonFriendListActivity.this.hideLoadingDialog();
            }
        });
    }

    /**
     * 删除好友
     */
    private void deleteFriend(String fuid) {
        showLoadingDialog();
        // Unlike the other two removals, deleting a friend also sends the signed-in user's
        // formhash from the application's user info.
        UserApi.deleteFriend(fuid, BtApplication.getInstance().getUserInfo().getFormhash()
                , new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                PersonDataBase dataBase = JsonUtil.parseObject(data, new TypeReference<PersonDataBase<String>>() {
                });
                if (dataBase != null && dataBase.getMessage() != null) {
                    // This is the same reset-and-reload as in deleteFollow, so the list reflects
                    // the server state after the removal.
                    PersonFriendListActivity.this.currentPage = 1;
                    getFriendList(currentPage);
                    ToastUtil.showSuperToast(dataBase.getMessage().getMessagestr());
                } else {
                    ToastUtil.showErrorSuperToast(R.string.server_error);
                }
                PersonFriendListActivity.this.hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                PersonFriendListActivity.this.hideLoadingDialog();
            }
        });
    }

    /**
     * 删除粉丝
     */
    private void deleteFollower(String fuid) {
        showLoadingDialog();
        // Mirrors deleteFollow: it resets and reloads when a message comes back, and shows a
        // server-error toast otherwise.
        UserApi.deleteFollower(fuid, new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                PersonDataBase dataBase = JsonUtil.parseObject(data, new TypeReference<PersonDataBase<String>>() {
                });
                if (dataBase != null && dataBase.getMessage() != null) {
                    PersonFriendListActivity.this.currentPage = 1;
                    getFriendList(currentPage);
                    ToastUtil.showSuperToast(dataBase.getMessage().getMessagestr());
                } else {
                    ToastUtil.showErrorSuperToast(R.string.server_error);
                }
                PersonFriendListActivity.this.hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                PersonFriendListActivity.this.hideLoadingDialog();
            }
        });
    }

    // 没管这个了
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page number advances before the request; onFailed steps it back.
        currentPage++;
        getFriendList(currentPage);
    }

    @Override
    public void onStateChange(boolean isHeader, int state) {

    }

    /**
     * 回调
     */
    private BtHttpCallBack callBack = new BtHttpCallBack() {
        // Parses each page as PersonDataBase<FriendItem>. A parse exception leaves dataBase null,
        // which skips both the list update and the empty-list message.
        @Override
        public void onSucceed(String data) {
            super.onSucceed(data);
            Log.e(TAG, data);
            PersonDataBase<FriendItem> dataBase = null;
            try {
                dataBase = JSON.parseObject(data, new TypeReference<PersonDataBase<FriendItem>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showErrorSuperToast("数据传输错误");
            }
            if (dataBase != null && dataBase.getVariables() != null) {
                List<FriendItem> list;
                // Friend responses carry the people under getList; follower and following
                // responses carry them under getData.
                if (type == FRIEND) {
                    list = dataBase.getVariables().getList();
                } else {
                    list = dataBase.getVariables().getData();
                }

                // An empty or missing page ends paging; a filled page 1 (also a reload after a
                // removal) turns it back on.
                if (list == null || list.size() == 0) {
                    xListView.setPullLoadEnable(false);
                } else if (currentPage == 1) {
                    xListView.setPullLoadEnable(true);
                }
                // Example: a later page with a null list adds nothing. Page 1 always clears first,
                // so a reload after a removal that returns an empty list leaves the adapter empty.
                if (list != null || currentPage == 1) {
                    if (currentPage == 1) {
                        adapter.clearData();
                    }
                    adapter.addData(list);
                }
            }
            // An unreadable response shows the error toast above instead of the no-people message.
            if (dataBase != null && adapter.getCount() == 0) {
                // An own list reads "您还没有任何好友". Another user's list reads "无权查看或者TA还没有任何好友",
                // wording that covers both an empty list and no permission.
                showErrorlayout(R.mipmap.ic_error_no_friends, (TextUtils.isEmpty(uid) ? "您" : "无权查看或者TA") + "还没有任何" + typeName, false);
            }
            Log.e(TAG, data);
            // The full-screen loading layout from init is hidden after every response that
            // arrives, whether or not rows were added.
            hideLoadingLayout();
        }

        @Override
        public void onFailed(Throwable throwable, String msg) {
            super.onFailed(throwable, msg);
            // A failed later page is asked for again by the next load-more.
            if (currentPage > 1) {
                currentPage--;
                // Page 1 is never decremented, so currentPage does not drop below 1.
                xListView.stopLoadMore();
            }
            hideLoadingLayout();
        }
    };

    private void showPopWindow(final int position, View view) {
        // The popup is 38dp tall and as wide as its content.
        int height = DisplayUtil.dip2px(this, 38);
        View popwinView = getLayoutInflater().inflate(R.layout.popwindow_friend, null);
        final PopupWindow popupWindow = new PopupWindow(popwinView, ViewGroup.LayoutParams.WRAP_CONTENT, height);
        TextView textView = (TextView) popwinView.findViewById(R.id.pop_edit);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At click time the action takes the item at the captured position and removes
                // that person by uid, using the method that matches the current type.
                switch (type) {
                    case FRIEND:
                        deleteFriend(adapter.getItem(position).getUid());
                        break;
                    case FOLLOWING:
                        deleteFollow(adapter.getItem(position).getUid());
                        break;
                    case FOLLOWER:
                        deleteFollower(adapter.getItem(position).getUid());
                        break;
                    default:
                        break;
                }
                popupWindow.dismiss();
            }
        });
        // The label matches the action: 删除好友, 取消关注 or 移除粉丝.
        switch (type) {
            case FRIEND:
                textView.setText("删除好友");
                break;
            case FOLLOWING:
                textView.setText("取消关注");
                break;
            case FOLLOWER:
                textView.setText("移除粉丝");
                break;
            default:
                break;
        }
        // 设置好参数之后再show
        popupWindow.setFocusable(true);
        // Being focusable, having a background drawable and being outside-touchable let a tap
        // outside the popup, or the back key, dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // The negative y offset equals the anchor's height, so the popup's top lines up with the
        // anchor's top and overlaps the tapped view instead of hanging below it.
        popupWindow.showAsDropDown(view, 0, -view.getHeight());
    }
}

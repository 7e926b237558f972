/*
 * Shows one page of a forum thread in a pull-to-load list. The page is fetched through ForumApi,
 * jpg attachments are appended to each post's HTML, and on page 1 a header is filled with the
 * title, source forum, reply and view counts and post time. The fragment never swaps pages itself:
 * pulling past either end, or choosing a page in the selector, calls
 * PageClickLinstener.onPagerClick so the host can swap pages, and touch and scroll tracking ask
 * the host to show or hide its reply bar. The formhash and thread kept from the latest load are
 * reused by the reply, edit, delete, collect and share actions, so those depend on a load having
 * finished.
 */
package com.zalbera.module.forum.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.module.common.controller.BaseActivity;
import com.zalbera.module.common.controller.BaseFragment;
import com.zalbera.module.common.view.CommonDialog;
import com.zalbera.module.common.view.ShareDialog;
import com.zalbera.module.common.view.WheelView;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.forum.adapter.PostItemAdapter;
import com.zalbera.module.forum.bean.ForumDataBase;
import com.zalbera.module.forum.bean.ForumVariables;
import com.zalbera.module.forum.bean.PlateChild;
import com.zalbera.module.forum.bean.Post;
import com.zalbera.module.forum.view.PostMoreDialog;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.Url;
import com.zalbera.qqapi.TencentQQLoginHelper;
import com.zalbera.utils.DateUtil;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.LoginUtil;
import com.zalbera.utils.PlateRecordUtil;
import com.zalbera.utils.SettingUtil;
import com.zalbera.utils.ToastUtil;
import com.zalbera.wbapi.WeiboLoginHelper;
import com.zalbera.wxapi.WeChatUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 *
 * ClassName: ForumPostFragment<br/>
 * Description: 主帖子列表页<br/>
 * 如果登陆用户为本帖主 则多出编辑按钮<br/>
 */
@EFragment(R.layout.fragment_forum_post)
public class ForumPostFragment extends BaseFragment implements View.OnTouchListener, PostItemAdapter.OnAdapterClickListener, AbsListView.OnScrollListener,
        XListView.IXListViewListener {

    /**
     * Pull-to-load list of posts; its header and footer hint texts are set in init to match the
     * current page.
     */
    @ViewById(R.id.post_contentlist)
    XListView listView;
    @ViewById(R.id.post_layout)
    View postLayout;
    /**
     * The header views are only created on page 1, so on other pages these stay null and updataUI
     * skips them.
     */
    private TextView barTitle;
    private TextView barBest;
    private TextView source;
    private TextView viewcount;
    private TextView postTime;
    /**
     * Per-post menu; reset to null by its dismiss listener, so it is non-null only while shown.
     */
    private PopupWindow popupWindow;

    /**
     * Request codes for onActivityResult: a finished reply jumps to the last page, while a
     * finished edit reloads the current page.
     */
    private final int REPLY_CODE = 1101;
    private final int EDIT_CODE = 2202;

    private PostItemAdapter postItemAdapter;

    private String forumName;
    /**
     * Token from the latest successful load, sent back with comment, mark, delete and collect
     * requests.
     */
    private String formhash;

    /**
     * One-based page number; it drives the request, the header and footer texts, and the
     * first/last-page checks that use ten posts per page.
     */
    private int current_page;
    /**
     * When false, updataUI selects position 10 instead of the top after loading.
     */
    private boolean isUp;
    /**
     * Holds the "tid" argument; it identifies the thread in getPostInformation and collectPost.
     */
    private String pid;
    /**
     * Backing list shared with postItemAdapter; it is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<Post> postList;
    /**
     * Thread data from the latest load, or from ForumPostActivity before the first load; reply,
     * page and collect actions read fid, tid, replies and favid from it.
     */
    private ForumVariables.Thread thread;

    /**
     * Filter flags sent with each load; changing either through the More dialog resets to page 1
     * and mirrors the value into ForumPostActivity.
     */
    private boolean isJustHost = false;
    private boolean isOppssite = false;
    /**
     * True while the list's last item is visible; onTouch uses it to keep the reply bar shown at
     * the bottom.
     */
    private boolean isBottom = false;

    private PageClickLinstener pageClickLinstener;
    /**
     * Touch tracking for onTouch: oldY is the previous move position, and lastY is where the
     * current drag direction began.
     */
    private float lastY, oldY;
    /**
     * Suppresses the bottom-of-list reply bar request in onScroll while true; it is cleared
     * whenever the list leaves the bottom.
     */
    private boolean isPull;
    /**
     * True while the finger moves up the screen (content scrolling toward later posts), false when
     * it moves down.
     */
    private boolean isDown;
    private PostMoreDialog dialog;
    /**
     * Favourite state passed to PostMoreDialog; set from isfavthread on each load and updated by
     * collectPost and deleteCollect.
     */
    private boolean isCollect;
    private CommonDialog commonDialog;

    /**
     * Runs once views are injected. It wires the list, reads the arguments, adds the header only
     * on page 1, sets hint texts and starts the first load after a 500 ms delay.
     */
    @AfterViews
    void init() {
        // Pull-up is always enabled, but auto-load is off, so the list never pages by itself;
        // onLoadMore forwards the request to the host.
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(false);
        listView.setXListViewListener(this);
        postList = new ArrayList<Post>();
        // The adapter wraps postList itself, so later clear and addAll calls in updataUI reach it
        // after notifyDataSetChanged.
        postItemAdapter = new PostItemAdapter(postList, getActivity(), this);
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
        // Must run before the page checks below, because current_page is only set here.
        getIntentData();
        // The title header only belongs above the first page's posts, so other pages get none.
        if (current_page == 1) {
            View header = initHeader();
            listView.addHeaderView(header);
        }
        listView.setAdapter(postItemAdapter);
        // Pulling down means "previous page", so it is disabled on page 1; onRefresh still stops
        // the indicator there as a guard.
        listView.setPullRefreshEnable(current_page != 1);
        String currentPageStr = String.format("当前为第%d页", current_page);
        // Header hints for the three pull states. Only the middle state says "release to go to the
        // previous page", and on page 1 it just repeats the current page text.
        String[] headerText = new String[3];
        headerText[0] = currentPageStr;
        headerText[1] = current_page == 1 ? currentPageStr : "松开翻到上一页";
        headerText[2] = currentPageStr;
        listView.getmHeader().setHintText(headerText);
        listView.getmHeader().setJustText(true);
        // Footer hints: the current page, then "release to go to the next page";
        // getPostInformation replaces the second with "already the last page" once the last page
        // loads.
        String[] footerText = new String[]{
                String.format("当前为第%d页", current_page),
                "松开翻到下一页"
        };
        listView.getmFooterView().setHintText(footerText);
        // The loading layout is shown at once, while the request itself is posted 500 ms later on
        // the main thread.
        showLoadingLayout();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getPostInformation(current_page);
            }
        }, 500);
    }

    /**
     * Requires the fragment to have been created with arguments, since getArguments() is used
     * without a check. Missing keys fall back to page 1, isUp true and both filters off.
     */
    private void getIntentData() {
        Bundle bundle = getArguments();
        current_page = bundle.getInt("page", 1);
        isUp = bundle.getBoolean("isUp", true);
        pid = bundle.getString("tid");
        isJustHost = bundle.getBoolean("justhost", false);
        isOppssite = bundle.getBoolean("oppssite", false);
        // Takes the thread already held by ForumPostActivity, so that a "just host" first load can
        // read its authorid before any response arrives.
        if (getActivity() instanceof ForumPostActivity) {
            thread = ((ForumPostActivity) getActivity()).thread;
        }
    }

    /**
     * Inflates the page 1 header and keeps its text views for updataUI. Tapping the source label
     * records the forum in the plate history and opens that forum's post list.
     */
    private View initHeader() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.view_header_post_title, null);
        barTitle = (TextView) view.findViewById(R.id.bar_title);
        barBest = (TextView) view.findViewById(R.id.bar_best);
        source = (TextView) view.findViewById(R.id.source);
        source.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("fid", thread.getFid() + "");
                bundle.putString("forumName", thread.getForumname());
                // The plate record is written before navigation, so the forum shows in history
                // even if the list activity is left at once.
                PlateRecordUtil.addRecord(getActivity(), new PlateChild(thread.getForumname(), thread.getFid()));
                IntentUtil.startActivity(getActivity(), ForumPostListActivity_.class, bundle);
            }
        });
        viewcount = (TextView) view.findViewById(R.id.viewcount);
        postTime = (TextView) view.findViewById(R.id.posttime);
        return view;
    }

    /**
     * Wraps the forum name in underline HTML, with non-breaking spaces before and after the
     * "source" label.
     */
    private String parseHtmlStr(String forumName) {
        return String.format("&nbsp;来源&nbsp;<u>%1$s</u>", forumName);
    }

    /**
     * 更新UI
     */
    @UiThread
    void updataUI(List<Post> postList, ForumVariables.Thread thread) {
        // Annotated @UiThread, so network callbacks can call this. It replaces the list contents,
        // stores the thread here and in the activity, fills the header and picks the scroll
        // position.
        listView.setVisibility(View.VISIBLE);
        hideLoadingLayout();
        // Cleared and refilled in place instead of reassigned, because the adapter holds this same
        // list instance.
        this.postList.clear();
        this.postList.addAll(postList);
        this.thread = thread;
        // 将item数据保存到activity中
        ((ForumPostActivity) getActivity()).thread = thread;
        // These views exist only when the header was built on page 1, which is what the null
        // checks follow.
        if (source != null) {
            source.setText(thread.getForumname());
        }
        if (postTime != null) {
            // dbdateline is in seconds, so it is multiplied by 1000 for Date; the first post's
            // time is shown as the thread's post time.
            String dateStr = DateUtil.formatDatetime(
                    new Date(postList.get(0).getDbdateline() * 1000L),
                    "yyyy-MM-dd HH:mm");
            postTime.setText(dateStr);
        }
        if (viewcount != null) {
            viewcount.setText(String.format("%d回帖  %s浏览", thread.getReplies(),
                    thread.getViews()));
        }
        if (barTitle != null) {
            barTitle.setText(thread.getSubject());
        }
        // Selection happens after notifyDataSetChanged so the new item count is already known.
        // After a reply the view jumps to the last item, then isReplyFinish is cleared so later
        // loads do not.
        postItemAdapter.notifyDataSetChanged();
        if (isReplyFinish) {
            listView.setSelection(postItemAdapter.getCount() - 1);
            isReplyFinish = false;
        } else if (!isUp) {
            listView.setSelection(10);
        } else {
            listView.setSelection(0);
        }
        // On page 1 the host is asked to show its reply bar after each load.
        if (current_page == 1 && pageClickLinstener != null) {
            pageClickLinstener.onRequestReplyLayout(true);
        }
    }

    /**
     * 更多
     */
    public void onClickMore() {
        // The dialog gets the current favourite, filter and page state. Its callbacks run collect,
        // share, notify, page jump, filter and image-display actions.
        dialog = new PostMoreDialog(getActivity(), isCollect, isJustHost, isOppssite, current_page, R.style.customDialog);
        dialog.setCallBack(new PostMoreDialog.CallBack() {
            @Override
            public void onCollect(boolean isCollect) {
                // Proceeds only when the login check returns true; the dialog's boolean picks
                // collect or remove.
                if (LoginUtil.checkLoginForResult(getActivity())) {
                    if (isCollect) {
                        collectPost();
                    } else {
                        deleteCollect();
                    }
                }
            }

            @Override
            public void onShare() {
                dialog.dismiss();
                // The share link is built from the thread tid, and the image path joins forumHost
                // with the cover path; these finals are captured by the share callbacks below.
                final String targetUrl = "http://bbs.cycling-forum.example/thread-" + thread.getTid() + "-1-1.html";
                final String title = thread.getSubject();
                final String imagePath = Url.forumHost + thread.getCoverpath();
                final String desc = thread.getMsginfos();
                Log.e(TAG, "targetUrl = " + targetUrl + "\n title = " + title + "\n imagePath = " + imagePath + "\n desc = " + desc);
                // The cast needs the host to be a BaseActivity.
                ShareDialog shareDialog = new ShareDialog((BaseActivity) getActivity(), R.style.customDialog);
                shareDialog.setShareData("http://bbs.cycling-forum.example/thread-" + thread.getTid() + "-1-1.html", thread.getSubject(), Url.forumHost + thread.getCoverpath(), thread.getMsginfos());
                shareDialog.show();
                shareDialog.setLinstener(new ShareDialog.Linstener() {
                    @Override
                    public void ClickItem(int type) {
                        // Share target types 0, 1 and 4 first load the cover image through
                        // ImageLoader and share with the bitmap, or with null if loading fails.
                        // Types 2 and 3 pass the image path directly.
                        switch (type) {
                            // Type 0 goes through WeiboLoginHelper; the loading dialog shows from
                            // image-load start until the share call is made or loading is
                            // cancelled.
                            case 0:
                                ImageLoader.getInstance().loadImage(imagePath, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {
                                        showLoadingDialog();
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        WeiboLoginHelper.shareToWeibo(getActivity(), targetUrl, title, desc, null);
                                        hideLoadingDialog();
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        WeiboLoginHelper.shareToWeibo(getActivity(), targetUrl, title, desc, bitmap);
                                        hideLoadingDialog();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {
                                        hideLoadingDialog();
                                    }
                                });
                                break;
                            // Types 1 and 4 both use WeChatUtils.requestShareWebpageWithBitmap and
                            // differ only in the final flag, false here and true for type 4.
                            case 1:
                                ImageLoader.getInstance().loadImage(imagePath, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {
                                        showLoadingDialog();
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        hideLoadingDialog();
                                        WeChatUtils.requestShareWebpageWithBitmap(getActivity(), targetUrl, title, desc, null, false);
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        hideLoadingDialog();
                                        WeChatUtils.requestShareWebpageWithBitmap(getActivity(), targetUrl, title, desc, bitmap, false);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {
                                        hideLoadingDialog();
                                    }
                                });
                                break;
                            // Types 2 and 3 go to TencentQQLoginHelper's qqShare and qzoneShare,
                            // which take the image path rather than a bitmap.
                            case 2:
                                TencentQQLoginHelper.qqShare(getActivity(), targetUrl,title, imagePath,desc);
                                break;
                            case 3:
                                TencentQQLoginHelper.qzoneShare(getActivity(), targetUrl,title, imagePath,desc);
                                break;
                            case 4:
                                ImageLoader.getInstance().loadImage(imagePath, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {
                                        showLoadingDialog();
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        hideLoadingDialog();
                                        WeChatUtils.requestShareWebpageWithBitmap(getActivity(), targetUrl, title, desc, null, true);
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        hideLoadingDialog();
                                        WeChatUtils.requestShareWebpageWithBitmap(getActivity(), targetUrl, title, desc, bitmap, true);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {
                                        hideLoadingDialog();
                                    }
                                });
                                break;
                        }
                        // Runs right after the switch, so the dialog closes while an image load
                        // may still be in progress.
                        shareDialog.dismiss();
                    }
                });
            }

            @Override
            public void onNotify() {
                // Opens the notify screen only for a logged-in user; otherwise the More dialog
                // stays open.
                if (LoginUtil.checkLoginForResult(getActivity())) {
                    IntentUtil.startActivity(getActivity(), ForumNotifyActivity_.class);
                    dialog.dismiss();
                }
            }

            @Override
            public void onJump() {
                // The page selector needs thread.getReplies(), so it relies on thread being set.
                showPageSelector();
                dialog.dismiss();
            }

            @Override
            public void onJustHost(boolean isJustHost) {
                // Acts only on a real change. It mirrors the flag into ForumPostActivity and
                // reloads from page 1, because the filtered result has its own page count.
                if (ForumPostFragment.this.isJustHost != isJustHost) {
                    ForumPostFragment.this.isJustHost = isJustHost;
                    if (getActivity() instanceof ForumPostActivity) {
                        ((ForumPostActivity) getActivity()).isJustHost = isJustHost;
                    }
                    current_page = 1;
                    getPostInformation(current_page);
                }
            }

            @Override
            public void onOppssite(boolean isOppssite) {
                // Same pattern as onJustHost: only a change stores the flag in both places, resets
                // to page 1 and reloads.
                if (ForumPostFragment.this.isOppssite != isOppssite) {
                    if (getActivity() instanceof ForumPostActivity) {
                        ((ForumPostActivity) getActivity()).isOppssite = isOppssite;
                    }
                    ForumPostFragment.this.isOppssite = isOppssite;
                    current_page = 1;
                    getPostInformation(current_page);
                }
            }

            @Override
            public void onShowPic(boolean isShowPic) {
                // Saves the image setting, then reloads the same page with no change check, so the
                // adapter renders with the new setting.
                SettingUtil.setShowPostImg(getActivity(), isShowPic);
                getPostInformation(current_page);
            }
        });
        dialog.show();
    }

    /**
     * 评论主贴
     */
    public void onClickComment() {
        // Starts the comment screen for the whole thread, with fid, tid and the current formhash;
        // a RESULT_OK return is handled as REPLY_CODE.
        if (LoginUtil.checkLoginForResult(getActivity())) {
            Intent intent = new Intent(getActivity(),
                    ForumCommentpostActivity_.class);
            Bundle bundle = new Bundle();
            bundle.putString("fid", thread.getFid());
            bundle.putString("tid", thread.getTid());
            bundle.putString("formhash", formhash);
            intent.putExtra("bundle", bundle);
            startActivityForResult(intent, REPLY_CODE);
        }
    }

    /**
     * Builds one wheel entry per page, ten replies per page: 25 replies gives 25/10+1 = 3 entries.
     * Confirming passes the chosen one-based page and the current page to the host.
     */
    private void showPageSelector() {
        final List<String> pageList = new ArrayList<String>();
        int pagerNum = thread.getReplies() / 10 + 1;
        for (int i = 0; i < pagerNum; i++) {
            pageList.add(String.format("第%d页", i + 1));
        }
        View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_wheelview, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        // Wheel indexes are zero-based, so the current page is selected as current_page - 1, and
        // the chosen index gets +1 back.
        wv.setOffset(1);
        wv.setItems(pageList);
        wv.setSeletion(current_page - 1);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
            }
        });

        commonDialog = new CommonDialog.Builder(getActivity()).setTitle(R.string.please_select).setContentView(outerView)
                       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (pageClickLinstener != null) {
                    // Only forwards the choice; the host does the page switch, even when the
                    // chosen page equals the current one.
                    pageClickLinstener.onPagerClick(wv.getSeletedIndex() + 1, current_page);
                }
                commonDialog.dismiss();
            }
        }).create();
        commonDialog.show();
    }

    @Override
    public void onAdapterClick(final int position, View view, int whichClick) {
        switch (whichClick) {
            case 0:// 显示popwindow菜单
                showPopWindow(view, position);
                break;
        }
    }

    /**
     * 显示每条列表的popwindow菜单
     *
     * @param view
     * @param position
     */
    public void showPopWindow(View view, final int position) {
        // Square popup, width × width, sized from popwindow_width. The layout is the edit menu
        // when the post's author id equals the logged-in user's uid, and the reply menu otherwise.
        int width = getResources().getDimensionPixelSize(
                R.dimen.popwindow_width);
        View popwinView;
        if (postList.get(position).getAuthorid()
                .equals(BtApplication.getInstance().getUserInfo().getUid())) {
            popwinView = getActivity().getLayoutInflater().inflate(
                    R.layout.popwindow_edit, null);
        } else {
            popwinView = getActivity().getLayoutInflater().inflate(
                    R.layout.popwindow_reply, null);
        }
        // 标记
        View popmark = popwinView.findViewById(R.id.pop_mark);
        // Each menu item is looked up and null-checked, because the two layouts can contain
        // different items and findViewById returns null for an absent one.
        if (popmark != null) {
            popmark.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the mark screen with tid, this post's pid and formhash; the popup is
                    // dismissed either way.
                    if (LoginUtil.checkLoginForResult(getActivity())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("tid", thread.getTid());
                        bundle.putString("pid", postList.get(position).getPid());
                        bundle.putString("formhash", formhash);
                        IntentUtil.startActivity(getActivity(),
                                ForumMarkPostActivity_.class, bundle);
                        popupWindow.dismiss();
                    } else {
                        popupWindow.dismiss();
                    }
                }
            });
        }
        // 回复
        View popreply = popwinView.findViewById(R.id.pop_reply);
        // Every action in this menu closes the popup when the login check fails, before doing
        // anything else.
        if (popreply != null) {
            popreply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginUtil.checkLoginForResult(getActivity())) {
                        popupWindow.dismiss();
                        return;
                    }
                    Intent intent = new Intent(getActivity(),
                            ForumCommentpostActivity_.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fid", thread.getFid());
                    bundle.putString("tid", thread.getTid());
                    bundle.putString("formhash", formhash);
                    // A reply to the opening post carries no reppid, author or datetime.
                    if (postList.get(position).getFirst() != 1) {
                        bundle.putString("reppid", postList.get(position).getPid());
                        bundle.putString("author", postList.get(position).getAuthor());
                        String dateStr = DateUtil.formatDatetime(
                                new Date(postList.get(position).getDbdateline() * 1000L),
                                "yyyy-MM-dd HH:mm");
                        bundle.putString("datetime", dateStr);
                    }
                    // Quotes the first 49 characters when the message has 50 or more, otherwise
                    // all of it: a 60-character message gives 49, a 40-character one stays 40.
                    String message = postList.get(position).getMessage();
                    Log.e(TAG, message);
                    bundle.putString("quote", message.length() >= 50 ? message
                            .substring(0, 49) : message);
                    intent.putExtra("bundle", bundle);
                    // Reply results come back with REPLY_CODE, so a successful reply jumps to the
                    // last page and scrolls to the end.
                    startActivityForResult(intent, REPLY_CODE);

                    // Null-checked because the dismiss listener nulls popupWindow.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
        // 编辑
        View popedit = popwinView.findViewById(R.id.pop_edit);
        if (popedit != null) {
            popedit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginUtil.checkLoginForResult(getActivity())) {
                        popupWindow.dismiss();
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("plateFid", thread.getFid());
                    bundle.putString("tid", thread.getTid());
                    bundle.putString("pid", postList.get(position).getPid());
                    bundle.putString("plateName", thread.getForumname());
                    bundle.putString("typeId", thread.getTypeid());
                    // isFirst tells the editor whether this is the opening post; the result
                    // returns with EDIT_CODE and reloads the current page.
                    bundle.putInt("isFirst", postList.get(position).getFirst());
                    Intent intent = new Intent(getActivity(),
                            IssuePostActivity_.class);
                    intent.putExtra("bundle", bundle);
                    startActivityForResult(intent, EDIT_CODE);
                    IntentUtil.overridePendingTransition(getActivity());
                    popupWindow.dismiss();
                }
            });
        }
        // 删除
        View popdelete = popwinView.findViewById(R.id.pop_delete);
        // Deletion runs after the login check; deletePost then decides between finishing the
        // activity and reloading page 1.
        if (popdelete != null) {
            popdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginUtil.checkLoginForResult(getActivity())) {
                        popupWindow.dismiss();
                        return;
                    }
                    deletePost(position);
                    popupWindow.dismiss();
                }
            });
        }

        popupWindow = new PopupWindow(popwinView, width, width);
        popupWindow.setFocusable(true);
        // A background drawable is set so outside touches can dismiss the popup together with
        // setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // The x offset lines the popup's right edge up with the anchor's right edge: width 300 and
        // an anchor 100 wide give an offset of -200.
        popupWindow.showAsDropDown(view, -width + view.getWidth(), 0);
        // Nulling on dismiss ties popupWindow to a visible popup; each showPopWindow call creates
        // a new one.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });
    }

    /**
     * Infers drag direction from touch moves to hide or show the host's reply bar. It returns
     * false so the list still handles scrolling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts with both reference points at the touch and the direction
                // reset to downward.
                lastY = oldY = event.getY();
                isDown = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isBottom && pageClickLinstener != null) {
                    pageClickLinstener.onRequestReplyLayout(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move of more than 5 px against the current direction flips isDown and restarts
                // lastY there, so the thresholds below are measured from the turn.
                if (oldY - event.getY() > 5 && !isDown) {
                    isDown = true;
                    lastY = event.getY();
                } else if (oldY - event.getY() < -5 && isDown) {
                    isDown = false;
                    lastY = event.getY();
                }
                // After 50 px of upward drag (isDown) away from the bottom, the reply bar is
                // hidden; after 80 px of downward drag it is shown. Example: lastY 400, current y
                // 340 gives 60 > 50, so it hides.
                if (lastY - event.getY() > 50 && isDown && !isBottom) {
                    if (pageClickLinstener != null) {
                        pageClickLinstener.onRequestReplyLayout(false);
                    }
                } else if (lastY - event.getY() < -80 && !isDown) {
                    if (pageClickLinstener != null) {
                        pageClickLinstener.onRequestReplyLayout(true);
                    }
                }
                oldY = event.getY();
                break;
        }
        // Returning false leaves the event to the list, so scrolling and pull-to-load still work.
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * The list is at the bottom when first visible plus visible count reaches the total, e.g. 12 +
     * 8 == 20. There the reply bar is requested unless isPull is set.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            isBottom = true;
            if (!isPull && pageClickLinstener != null) {
                pageClickLinstener.onRequestReplyLayout(true);
            }
        } else {
            // Leaving the bottom also clears isPull, so the next arrival at the bottom requests
            // the bar again.
            isBottom = false;
            isPull = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished reply targets the page holding the new last post: 29 replies give (29+1)/10+1
        // = 4. isReplyFinish makes updataUI scroll to the final item.
        if (requestCode == REPLY_CODE && resultCode == Activity.RESULT_OK) {
            // 最后一页跳转
            current_page = (thread.getReplies() + 1) / 10 + 1;
            isReplyFinish = true;
            getPostInformation(current_page);
        } else if ((requestCode == EDIT_CODE || requestCode == 10101)
                && resultCode == Activity.RESULT_OK) {
            // After an edit, or a login through the gate (whose user has another formhash), the
            // same page is reloaded.
            getPostInformation(current_page);// 刷新帖子
        }
    }

    /**
     * Pull-down asks the host for the previous page. On page 1 it only stops the indicator, since
     * there is none before it.
     */
    @Override
    public void onRefresh() {
        if (current_page != 1) {
            pageClickLinstener.onPagerClick(current_page - 1, current_page);
        } else {
            listView.stopRefresh();
        }
    }

    /**
     * The last page is replies/10+1, so with 25 replies the pages are 1 to 3. Pulling up on page 3
     * only stops the indicator; otherwise the host gets current_page + 1.
     */
    @Override
    public void onLoadMore() {
        if (current_page != thread.getReplies() / 10 + 1) {
            pageClickLinstener.onPagerClick(current_page + 1, current_page);
        } else {
            listView.stopLoadMore();
        }
    }

    @Override
    public void onStateChange(boolean isPullUp, int state) {
    }

    /**
     * Loads one page and feeds updataUI. The response also sets formhash, isCollect and, on the
     * last page, the footer's "last page" text.
     */
    private void getPostInformation(final int page) {
        showLoadingLayout();
        // An empty authorid means no author filter; in just-host mode the thread's authorid is
        // sent, which needs thread to be set already.
        String authorid = "";
        Log.e(TAG, "isJustHost= " + isJustHost);
        if (isJustHost) {
            authorid = thread.getAuthorid();
            Log.e(TAG, "authorid= " + authorid);
        }
        ForumApi.getPostInformation(pid, page, authorid, isOppssite, new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                Log.e(TAG, data);
                ForumDataBase dataBase = JSON.parseObject(data,
                        ForumDataBase.class);
                // For each post with images, each image key is looked up in the post's attachments
                // JSON, and an img block is appended to the message HTML only when its ext is
                // "jpg".
                for (Post post : dataBase.getVariables().getPostlist()) {
                    if (post.getImagelist() != null && post.getImagelist().size() != 0) {
                        String str = "";
                        JSONObject jsonObject = JSON.parseObject(post.getAttachments());
                        for (int i = 0; i < post.getImagelist().size(); i++) {
                            String attachKey = post.getImagelist().get(i);
                            JSONObject attachObj = jsonObject.getJSONObject(attachKey);
                            if (attachObj.getString("ext").equals("jpg")) {
                                str += "<div class=\"img\"><img src=\"http://bbs.cycling-forum.example/data/attachment/forum/" + attachObj.getString("attachment") + "\" /></div>";
                            }
                        }
                        post.setMessage(post.getMessage() + str);
                    }
                }
                // formhash is replaced on every load, so later actions send the token from the
                // latest response.
                formhash = dataBase.getVariables().getFormhash();
                List<Post> postList = dataBase.getVariables().getPostlist();
                ForumVariables.Thread thread = dataBase.getVariables().getThread();
                // Any non-zero isfavthread counts as favourited; the More dialog reads this state.
                isCollect = thread.getIsfavthread() != 0;
                updataUI(postList, thread);
                // A server message in the response shows the error layout after the posts have
                // been put in place.
                if (dataBase.getMessage() != null) {
                    showErrorlayout(dataBase.getMessage().getMessagestr());
                }
                // When the loaded page is the last (replies/10+1), the footer's second hint
                // changes to "already the last page".
                if (current_page == thread.getReplies() / 10 + 1) {
                    String[] footerText = new String[]{
                            String.format("当前为第%d页", current_page),
                            "已是最后一页"
                    };
                    listView.getmFooterView().setHintText(footerText);
                }
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                showErrorlayout(msg);
            }
        });

    }

    /**
     * Deletes the post at position using the current formhash and the thread's fid and tid.
     * Success is recognised only by the messageval "post_edit_delete_succeed"; any other value
     * shows the server's message.
     */
    private void deletePost(final int position) {
        showLoadingDialog();
        // The post is read by position when the callback runs, so postList must not have been
        // reloaded in between.
        ForumApi.deletePost(formhash, thread.getFid(), thread.getTid(), postList.get(position).getPid(), new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                ForumDataBase dataBase = JSON.parseObject(data, ForumDataBase.class);
                // The loading dialog is hidden after either branch, including after finish().
                if (dataBase.getMessage().getMessageval().equals("post_edit_delete_succeed")) {
                    ToastUtil.showSuperToast("删除成功");
                    // Deleting the opening post closes the activity with RESULT_OK. Deleting any
                    // other post reloads from page 1.
                    if (postList.get(position).getFirst() == 1) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        current_page = 1;
                        getPostInformation(current_page);// 删除后进入第一页
                    }
                } else {
                    ToastUtil.showErrorSuperToast(dataBase.getMessage().getMessagestr());
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                ToastUtil.showErrorSuperToast(R.string.cannot_connect_internet);
                hideLoadingDialog();
            }
        });
    }

    /**
     * 收藏帖子
     */
    private void collectPost() {
        // Adds the thread to favourites. The returned favid is stored on thread so that
        // deleteCollect can send it later.
        showLoadingDialog();
        ForumApi.collectPost(pid, formhash, new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                Log.e(TAG, data);
                // Any parse failure (a missing Variables or Message object, for example) lands in
                // the catch; it shows a failure toast and leaves isCollect unchanged.
                try {
                    JSONObject jsonObject = JSON.parseObject(data);
                    String favid = jsonObject.getJSONObject("Variables").getString("favid");
                    thread.setFavid(favid);
                    String msgStr = jsonObject.getJSONObject("Message").getString("messagestr");
                    // The server's message text is shown, except that "favorite_do_success" is
                    // replaced with a fixed success text.
                    if (jsonObject.getJSONObject("Message").getString("messageval").equals("favorite_do_success")) {
                        msgStr = "帖子收藏成功";
                    }
                    ToastUtil.showSuperToast(msgStr);
                    isCollect = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showErrorSuperToast("收藏失败");
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                ToastUtil.showSuperToast(getString(R.string.cannot_connect_internet));
                hideLoadingDialog();
            }
        });
    }

    /**
     * Removes the favourite by the favid saved on thread. After any parsed response favid is
     * cleared and isCollect set false, whichever message comes back.
     */
    private void deleteCollect() {
        showLoadingDialog();
        ForumApi.deleteCollect(thread.getFavid(), formhash, new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                Log.e(TAG, data);
                ForumDataBase dataBase = JSON.parseObject(data,
                        ForumDataBase.class);
                // Only "do_success" and "favorite_does_not_exist" show a toast; other messages
                // show none, but the state is still cleared.
                if (dataBase.getMessage().getMessageval().equals("do_success")) {
                    ToastUtil.showSuperToast("取消收藏成功");
                } else if (dataBase.getMessage().getMessageval().equals("favorite_does_not_exist")) {
                    ToastUtil.showSuperToast("指定收藏不存在");
                }
                thread.setFavid(null);
                isCollect = false;
                hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                ToastUtil.showSuperToast(getString(R.string.cannot_connect_internet));
                hideLoadingDialog();
            }
        });
    }

    /**
     * The host sets this listener to receive page-change and reply-bar requests. Several paths
     * check it for null, but onRefresh, onLoadMore and the selector's confirm rely on it
     * differently, so it should be set before the list is used.
     */
    public PageClickLinstener getPageClickLinstener() {
        return pageClickLinstener;
    }

    public void setPageClickLinstener(PageClickLinstener pageClickLinstener) {
        this.pageClickLinstener = pageClickLinstener;
    }

    /**
     * Set by a successful reply result and consumed by updataUI, which scrolls to the last item
     * once and then clears it.
     */
    boolean isReplyFinish = false;

    public interface PageClickLinstener {

        /**
         * targetPage and currentPage are both one-based; the host decides how to move from one to
         * the other.
         */
        void onPagerClick(int targetPage, int currentPage);

        /**
         * true asks the host to show its reply bar, false to hide it.
         */
        void onRequestReplyLayout(boolean isShow);
    }

    /**
     * The error layout's retry reloads the same page with the current filters.
     */
    @Override
    public void onErrorClickTryAgain() {
        super.onErrorClickTryAgain();
        getPostInformation(current_page);
    }
}

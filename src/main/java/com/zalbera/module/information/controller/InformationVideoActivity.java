/*
 * Shows one video item, whose JSON arrives in the intent's "bundle" extra. init sizes the embedded
 * WebView and calls initData, which fills the header, loads the description (from the item, or for
 * type "5" from a separate request), opens the player page and requests the comment list. Comments
 * are grouped into top-level entries with nested replies and built by hand into a LinearLayout
 * inside a ScrollView, whose touch handling hides or shows the reply bar. The WebChromeClient
 * moves the player into a full-screen container and back; a non-null tempView marks that mode, and
 * both the back key and slide-to-finish check it. New comments come back through onActivityResult
 * and are appended without reloading the list.
 */
package com.zalbera.module.information.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.R;
import com.zalbera.api.InformationApi;
import com.zalbera.module.common.adapter.QuickAdapter;
import com.zalbera.module.common.bean.UserInfo;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.information.adapter.CommentQuickAdapter;
import com.zalbera.module.information.bean.CommentModel;
import com.zalbera.module.information.bean.InformationItem;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.Url;
import com.zalbera.utils.DisplayUtil;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.LoginUtil;
import com.zalbera.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * @Description : 视频详情
 */
@EActivity(R.layout.fragment_information_video_detail)
public class InformationVideoActivity extends SlideFinshBaseActivity
        implements View.OnTouchListener {
    /**
     * Bundle keys read by initData: the item as a JSON string, and the type string that decides
     * where the description comes from.
     */
    public static final String KEY_VIDEO_ITEM = "key_video_item";
    public static final String KEY_VIDEO_TYPE = "key_video_type";
    @ViewById(R.id.tv_info_video_title)
    TextView mTvTitle;
    @ViewById(R.id.tv_info_video_source)
    TextView mTvSource;
    @ViewById(R.id.tv_info_video_time)
    TextView mTvTime;
    @ViewById(R.id.tv_info_video_click)
    TextView mTvClick;
    @ViewById(R.id.wv_info_detail)
    WebView mWebView;
    @ViewById(R.id.fl_fullscreen_content)
    FrameLayout mFullscreenView;
    @ViewById(R.id.tv_info_detail_title)
    TextView mTvDetailTitle;
    @ViewById(R.id.tv_info_detail_text)
    TextView mTvText;
    @ViewById(R.id.ll_info_detail_comment)
    LinearLayout mLayoutComment;
    @ViewById(R.id.ll_info_detail_no_comment)
    View mViewNoComment;
    @ViewById(R.id.post_replylayout)
    View mReplyLayout;
    @ViewById(R.id.sv_info_detail)
    ScrollView mScrollView;
    private Context mContext;
    /**
     * Holds only the top-level comments, with replies carried inside each one; updateCommentItem
     * builds one row per entry.
     */
    private QuickAdapter<CommentModel> mCommentAdapter;
    /**
     * Parsed item; it stays null if the item extra is empty or fails to parse, and then no request
     * is made.
     */
    private InformationItem model;
    /**
     * The player's custom view while it is shown full screen, null otherwise; canSlideFinish and
     * onKeyDown both branch on it.
     */
    private View tempView;

    @AfterViews
    void init() {
        getSupportActionBar().hide();
        showLoadingLayout();
        mContext = this;
        initData();
        //隐藏更多按钮
        findViewById(R.id.more).setVisibility(View.GONE);
        mScrollView.setOnTouchListener(this);
        // Width is the screen width and height is three quarters of it, a 4:3 box; a
        // 1080-pixel-wide screen gives 1080 by 810.
        ViewGroup.LayoutParams params = mWebView.getLayoutParams();
        params.width = DisplayUtil.getScreenWidth(mContext);
        params.height = params.width * 3 / 4;
        mWebView.setLayoutParams(params);
        // JavaScript is on for the player page; the two clients below handle navigation and full
        // screen.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);

        //配置评论
        UserInfo user = BtApplication.getInstance().getUserInfo();
        String id = user.getUid();
        mCommentAdapter = new CommentQuickAdapter(mContext, id);
    }

    @Override
    public boolean canSlideFinish() {
        // Slide-to-finish is off while a full-screen video view is up, so a swipe does not close
        // the page during playback.
        return tempView != null ? false : super.canSlideFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean result;
        // Back in full screen leaves full screen instead of finishing; onHideCustomView clears
        // tempView, so the next back press gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && tempView != null) {
            webChromeClient.onHideCustomView();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView is paused and resumed with the activity so the player follows the page
        // lifecycle.
        mWebView.onResume();
        if (getIntent().getBundleExtra("bundle") != null) {
            // Page tracking uses TAG plus the bundle's "from" value as the page name; onPause ends
            // the same name, so start and end stay paired.
            MobclickAgent.onPageStart(TAG + getIntent().getBundleExtra("bundle").getString("from", ""));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
        if (getIntent().getBundleExtra("bundle") != null) {
            MobclickAgent.onPageEnd(TAG + getIntent().getBundleExtra("bundle").getString("from", ""));
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Clears the scroll view's children and tears down the WebView before the base class
        // teardown.
        if (mScrollView != null) {
            mScrollView.removeAllViews();
        }
        if (mWebView != null) {
            mWebView.reload();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    private void initData() {
        // The bundle is read without a null check, so the activity must be started with a "bundle"
        // extra.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        String strVideoItem = bundle.getString(KEY_VIDEO_ITEM);
        String strType = bundle.getString(KEY_VIDEO_TYPE);
        mTvDetailTitle.setText("视频简介");
        if (!TextUtils.isEmpty(strVideoItem)) {
            model = JSON.parseObject(strVideoItem, InformationItem.class);
            if (model != null) {
                mTvTitle.setText(model.getTitle());
                mTvSource.setText("作者：");
                mTvTime.setText(model.getNewstime());
                mTvClick.setText(model.getOnclick() + " 播放");
                // For type "5" the description is fetched separately and read from
                // details.moviesay; any other type uses the moviesay already in the item. Parse
                // errors in that request are only logged, which leaves the description empty.
                if ("5".equalsIgnoreCase(strType)) {
                    InformationApi.getVideoContent(model.getId(), new BtHttpCallBack() {
                        @Override
                        public void onSucceed(String data) {
                            super.onSucceed(data);
                            try {
                                JSONObject obj = JSON.parseObject(data);
                                if (obj != null) {
                                    JSONObject detailsObj = obj.getJSONObject("details");
                                    if (detailsObj != null) {
                                        String moviesay = detailsObj.getString("moviesay");
                                        updateVideoContentUI(moviesay);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    updateVideoContentUI(model.getMoviesay());
                }
                //视频加载
                mWebView.loadUrl(Url.infoYouKuVideoUrl + model.getUri());
                //评论加载
                InformationApi.getCommentList(model.getId(), new BtHttpCallBack() {
                    @Override
                    public void onSucceed(String data) {
                        super.onSucceed(data);
                        try {
                            List<CommentModel> comments =
                                    JSON.parseArray(data, CommentModel.class);
                            updateCommentUI(comments);
                        } catch (Exception e) {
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
     * Runs on the UI thread because the network callback calls it. A comment with an empty or "0"
     * topid is top-level; any other comment is a reply, attached to each top-level comment whose
     * plid matches its topid ignoring case. For example, A with plid 7 and topid 0 plus B with
     * plid 9 and topid 7 gives one row for A carrying [B]. A reply whose topid matches no
     * top-level comment in the list is not shown.
     */
    @UiThread
    void updateCommentUI(List<CommentModel> list) {
        hideLoadingLayout();
        // The reply bar is animated in and made visible once loading ends, whether or not there
        // are comments.
        mReplyLayout.startAnimation(AnimationUtils.loadAnimation(mContext
                , R.anim.post_reply_exit));
        mReplyLayout.setVisibility(View.VISIBLE);
        // With a null or empty list, updateCommentItem is not called, so the list and no-comment
        // views keep the visibility the layout gives them.
        if (list != null && list.size() > 0) {
            mLayoutComment.setVisibility(View.VISIBLE);
            mViewNoComment.setVisibility(View.GONE);
            List<CommentModel> topComments = new ArrayList<>();
            List<CommentModel> subComments = new ArrayList<>();
            for (CommentModel comment : list) {
                if (TextUtils.isEmpty(comment.getTopid())
                        || "0".equalsIgnoreCase(comment.getTopid())) {
                    topComments.add(comment);
                } else {
                    subComments.add(comment);
                }
            }
            for (CommentModel topCom : topComments) {
                List<CommentModel> temp = new ArrayList<>();
                for (CommentModel subCom : subComments) {
                    if (topCom.getPlid().equalsIgnoreCase(subCom.getTopid())) {
                        temp.add(subCom);
                    }
                }
                topCom.setSubComments(temp);
            }
            // Only top-level comments go into the adapter; replies travel inside them through
            // setSubComments.
            mCommentAdapter.addAll(topComments);
            updateCommentItem();
        }
    }

    /**
     * Rebuilds every comment row from scratch: it removes all children, switches between the list
     * and the empty view based on the adapter count, then creates each row with getView and no
     * recycled view. Called after the first load and after each new comment.
     */
    private void updateCommentItem() {
        mLayoutComment.removeAllViews();
        if (mCommentAdapter.getCount() > 0) {
            mLayoutComment.setVisibility(View.VISIBLE);
            mViewNoComment.setVisibility(View.GONE);
        } else {
            mLayoutComment.setVisibility(View.GONE);
            mViewNoComment.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < mCommentAdapter.getCount(); i++) {
            mLayoutComment.addView(mCommentAdapter.getView(i, null, null));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult,requestCode:" + requestCode + ",resultCode:" + resultCode
                + ",data" + data);
        // Only a successful result from the comment screen that carries data is handled; its
        // "comment_result" extra is a JSON array, and only the first element is used.
        if (resultCode == RESULT_OK && requestCode
                == InformationCommentActivity.COMMENT_REQUEST_CODE && data != null) {
            String json = data.getStringExtra("comment_result");
            Log.i(TAG, "评论回复：" + json);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = JSON.parseArray(json);
                    if (array != null && array.size() > 0) {
                        String commentJson = array.getString(0);
                        CommentModel comment = JSON.parseObject(commentJson, CommentModel
                                .class);
                        // The new comment gets display values, the time text "刚刚" and a count of
                        // "0", before it is appended and the rows are rebuilt; a parse failure
                        // shows an error toast instead.
                        comment.setSaytime("刚刚");
                        comment.setZcnum("0");
                        mCommentAdapter.add(comment);
                        updateCommentItem();
                    }
                } catch (Exception e) {
                    ToastUtil.showErrorSuperToast("评论失败");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returning true keeps the WebView on the loaded page for every navigation request; the super
     * call is evaluated only for the log line.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        String TEST = "TestWebViewClient";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.w(TEST, "shouldOverrideUrlLoading:view=" + view + ",url=" + url
                    + ",return=" + super.shouldOverrideUrlLoading(view, url));
            return true;
        }
    };
    private WebChromeClient webChromeClient = new WebChromeClient() {
        // The callback passed to onShowCustomView, kept so onHideCustomView can report that the
        // view was dismissed.
        CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Switches to landscape and hides the page content first. If a custom view is already
            // shown, the new one is turned down at once through its callback and the current one
            // stays.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mScrollView.setVisibility(View.GONE);
            if (tempView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mFullscreenView.addView(view);
            tempView = view;
            customViewCallback = callback;
            mFullscreenView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // Does nothing unless a custom view is shown. Otherwise it restores user-chosen
            // orientation, detaches the view, clears tempView, notifies the stored callback and
            // brings the page back.
            if (tempView != null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                // 隐藏之前自定义的View
                tempView.setVisibility(View.GONE);
                mFullscreenView.removeView(tempView);
                tempView = null;
                // 设置全屏View不可见
                mFullscreenView.setVisibility(View.GONE);
                customViewCallback.onCustomViewHidden();
                // Show the content view
                mScrollView.setVisibility(View.VISIBLE);
            }
        }
    };

    @UiThread
    void updateVideoContentUI(String content) {
        // Four non-breaking space entities indent the first line, and the text is rendered as
        // HTML. Runs on the UI thread because the type "5" path calls it from a network callback.
        mTvText.setText(Html.fromHtml("&#160;&#160;&#160;&#160;" + content));
    }

    //上推隐藏、下拉显示的功能
    private float oldY;
    /**
     * Touch state for the reply bar: oldY is the previous event's y, lastY is the y where the
     * current swipe direction began, isDown is true while the finger moves upward, and isAnimation
     * is true while the hide animation runs.
     */
    private float lastY;
    private boolean isDown;
    private boolean isAnimation = false;

    /**
     * Returns false so the ScrollView still gets and scrolls on every event. On each move, a
     * change of more than 5 pixels against the current direction flips isDown and resets lastY
     * there. Moving up more than 50 pixels from lastY hides the bar unless at the bottom; moving
     * down more than 80 pixels shows it. For example, a press at y 500 then a move to 490 sets
     * isDown and lastY to 490, and at 430 the 60-pixel gap hides the bar.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldY = event.getY();
                lastY = event.getY();
                isDown = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isBottom) {
                    setScroll(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldY - event.getY() > 5f && !isDown) {
                    isDown = true;
                    lastY = event.getY();
                } else if (oldY - event.getY() < -5f && isDown) {
                    isDown = false;
                    lastY = event.getY();
                }
                if (lastY - event.getY() > 50f && isDown && !isBottom) {
                    setScroll(false);
                } else if (lastY - event.getY() < -80f && !isDown) {
                    setScroll(true);
                }
                oldY = event.getY();
                // Being within 10 pixels of the end of the content counts as the bottom, where the
                // bar is always shown; ACTION_UP shows it there as well.
                if (mScrollView.getScrollY() + 10 >= mScrollView.getChildAt(0).getHeight() - mScrollView.getHeight()) {
                    isBottom = true;
                    setScroll(true);
                } else {
                    isBottom = false;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Written by onTouch's bottom check and read by the same method.
     */
    private boolean isBottom = false;

    @Click({R.id.back, R.id.more, R.id.comment})
    void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.fade_forward, R.anim.base_slide_right_out);
                break;
            case R.id.comment:
                // Opening the comment screen requires login, and the result returns to
                // onActivityResult under COMMENT_REQUEST_CODE. The item's id and classid say what
                // is being commented on.
                if (LoginUtil.checkLoginForResult(this)) {
                    Intent intent = new Intent(mContext, InformationCommentActivity_.class);
                    intent.putExtra("comment_info_id", model.getId());
                    intent.putExtra("comment_info_classid", model.getClassid());
                    IntentUtil.startActivityForResult(this, intent, InformationCommentActivity.COMMENT_REQUEST_CODE);
                }
                break;
            case R.id.more:
                ToastUtil.showSuperToast("点击了更多");
                break;
            default:
                break;
        }
    }

    /**
     * The parameter shadows the isDown field. true shows the bar with post_reply_exit; false plays
     * post_reply_enter and hides the bar when it ends. Calls are ignored while the hide animation
     * runs; the show path sets no such flag.
     */
    void setScroll(boolean isDown) {
        if (isAnimation)
            return;
        if (isDown) {
            if (mReplyLayout.getVisibility() != View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.post_reply_exit);
                mReplyLayout.startAnimation(animation);
                mReplyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mReplyLayout.getVisibility() != View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.post_reply_enter);
                mReplyLayout.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mReplyLayout.setVisibility(View.GONE);
                        isAnimation = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

}

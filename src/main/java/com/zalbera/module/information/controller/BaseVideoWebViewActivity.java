/*
 * Shows web content in a JavaScript-enabled WebView above a reply bar, and lets embedded video go
 * full screen. The WebChromeClient moves the page's custom view into a separate FrameLayout in
 * landscape and back again. mTempView records whether that full-screen view is up, and back-key
 * handling and slide-to-finish both consult it. A touch listener on the scroll container tracks
 * drag direction and slides the reply bar out or in through setScroll, while onResume and onPause
 * are forwarded to the WebView.
 */
package com.zalbera.module.information.controller;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalbera.R;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;

public class BaseVideoWebViewActivity extends SlideFinshBaseActivity implements View.OnTouchListener{

    private WebView mWebView;

    private View mScrollView;
    private View mShowView;

    private boolean isDown;
    private float lastY;
    private float oldY;
    private View mReplyView;
    private boolean isAnimation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_information_video_detail);
        mWebView = (WebView) findViewById(R.id.wv_info_detail);
        mScrollView = findViewById(R.id.sv_info_detail);
        mShowView = mScrollView;
        mReplyView = findViewById(R.id.post_replylayout);
        // Must be found here, since onShowCustomView adds the full-screen view to it.
        mFullScreenLayout = (FrameLayout) findViewById(R.id.fl_fullscreen_content);

        mScrollView.setOnTouchListener(this);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);
    }

    @Override
    public boolean canSlideFinish() {
        // Slide-to-finish is refused while a full-screen video view is showing, so a swipe over
        // the video cannot close the activity.
        if(mTempView!=null){
            return false;
        }
        return super.canSlideFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Back first leaves full screen and consumes the key. Otherwise the page is replaced
            // with empty HTML before finish, which drops the loaded content, and the event is then
            // still passed on to the superclass.
            if(mTempView!=null){
                webChromeClient.onHideCustomView();
                return true;
            }else{
                mWebView.loadData("", "text/html; charset=UTF-8", null);

                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    /**
     * Non-null exactly while a full-screen custom view sits in mFullScreenLayout; only
     * webChromeClient sets and clears it.
     */
    private View mTempView;
    private WebChromeClient webChromeClient = new WebChromeClient() {
        WebChromeClient.CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(android.view.View view, WebChromeClient.CustomViewCallback callback) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mShowView.setVisibility(View.GONE);

            // When a view is already showing, the first one stays in place and the new one is
            // dismissed at once through its own callback.
            if (mTempView != null) {
                callback.onCustomViewHidden();
                return;
            } else {
                mFullScreenLayout.addView(view);
                mTempView = view;
                customViewCallback = callback;
                mFullScreenLayout.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public void onHideCustomView() {

            // Guarded by mTempView, so repeated calls do nothing. Orientation goes back to the
            // user's setting, and the stored callback is told only once the view has left the
            // layout.
            if (mTempView != null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

                mTempView.setVisibility(View.GONE);
                mFullScreenLayout.removeView(mTempView);
                mTempView = null;
                mFullScreenLayout.setVisibility(View.GONE);
                customViewCallback.onCustomViewHidden();

                mShowView.setVisibility(View.VISIBLE);
            }
        }
    };

    private FrameLayout mFullScreenLayout;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView and reported as handled, so links
            // stay inside the activity.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    private boolean isBottom=false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                oldY=event.getY();
                lastY=oldY;
                isDown=false;
                break;
            case MotionEvent.ACTION_UP:
                if(isBottom){
                    setScroll(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move of more than 5 px against the current direction flips isDown, and lastY
                // marks where the new direction began. Example: down at y=500, then a move to 490
                // sets isDown with lastY=490; moving on to 430 makes lastY minus y equal 60, over
                // 50, so the reply bar hides. Dragging back more than 80 px past the turn point
                // shows it again.
                if(oldY-event.getY()>5&&!isDown){
                    isDown=true;
                    lastY=event.getY();
                }else if(oldY-event.getY()<-5&&isDown){
                    isDown=false;
                    lastY=event.getY();
                }
                if((lastY-event.getY())>50&&isDown){//位移距离大于50&&向下滑动&&当前滚动条未在最底部
                    if(!isBottom){
                        setScroll(false);
                    }
                }else if((lastY-event.getY())<-80&&!isDown){
                    setScroll(true);
                }
                oldY=event.getY();
                break;
            default:
                break;
        }
        // Returning false lets the scroll view still handle the touch and scroll normally.
        return false;
    }

    void setScroll(boolean isShow) {

        // isAnimation is set only by the hide animation, so while the bar slides out every call,
        // show or hide, is ignored; the view turns GONE only when that animation ends.
        if(!isAnimation) {
            if (isShow) { // 显示reply
                if (mReplyView.getVisibility()!=View.VISIBLE) {
                    Animation inAnimation = AnimationUtils.loadAnimation(this,
                            R.anim.post_reply_exit);
                    mReplyView.startAnimation(inAnimation);
                    mReplyView.setVisibility(View.VISIBLE);
                }
            } else { // 隐藏reply
                if (mReplyView.getVisibility()!=View.GONE) {
                    Animation outAnimation = AnimationUtils.loadAnimation(this,
                            R.anim.post_reply_enter);
                    mReplyView.startAnimation(outAnimation);
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isAnimation = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            mReplyView.setVisibility(View.GONE);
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
}

/*
 * Hosts a thread's pages, showing each one as a new ForumPostFragment placed by an animated
 * replace. Every page change writes the page number, the direction and the justhost and oppssite
 * flags into one shared bundle before the fragment is created. The back, comment and more buttons
 * in the layout, together with login results, are forwarded to the current fragment. The fragment
 * in turn asks this activity to slide the reply bar in or out. Page tracking uses TAG plus the
 * forum name, and destroying the activity recycles the application's image cache.
 */
package com.zalbera.module.forum.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.zalbera.R;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.forum.bean.ForumVariables;
import com.zalbera.overall.BtApplication;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forum_post)
public class ForumPostActivity extends SlideFinshBaseActivity implements ForumPostFragment.PageClickLinstener {
    private FragmentManager fm;
    /**
     * This is the intent's bundle; initFragment writes its page and flag keys into it before each
     * new fragment is created.
     */
    private Bundle bundle;
    @ViewById(R.id.fragment)
    FrameLayout parent;
    /**
     * 该帖子只看楼主
     */
    public boolean isJustHost = false;

    /**
     * Like isJustHost, this is copied into the bundle only in initFragment, so a change takes
     * effect on the next page load.
     */
    public boolean isOppssite = false;

    /**
     * 当前Fragment
     */
    private ForumPostFragment currentFragment;
    @ViewById(R.id.post_replylayout)
    View replyLayout;
    /**
     * True only while the hide animation runs; any show or hide request during that time is
     * dropped.
     */
    private boolean isAnimation = false;
    public ForumVariables.Thread thread;

    @AfterViews
    void init() {
        // The action bar is hidden because the layout supplies its own back, comment and more
        // buttons.
        getSupportActionBar().hide();
        getIntentData();
        // The first page is shown with the upward animation.
        initFragment(1, true);
    }

    private void getIntentData() {
        bundle = getIntent().getBundleExtra("bundle");

    }

    /**
     * 动画效果替换Fragment
     *
     * @param fragment
     * @param isUp     是否向上翻页
     */
    private void replaceFragment(Fragment fragment, boolean isUp) {
        if (fm == null) {
            fm = getSupportFragmentManager();
        }
        FragmentTransaction ft = fm.beginTransaction();
        // When isUp is true the new page enters from the bottom and the old one leaves through the
        // top; otherwise the directions are reversed.
        if (isUp) {
            ft.setCustomAnimations(R.anim.postpager_enter_bottom, R.anim.postpager_exit_top);
        } else {
            ft.setCustomAnimations(R.anim.postpager_enter_top, R.anim.postpager_exit_bottom);
        }
        ft.replace(R.id.fragment, fragment);
        ft.commit();
    }

    /**
     * This must not run before getIntentData, because it writes into bundle.
     */
    private void initFragment(int page, boolean isUp) {
        bundle.putInt("page", page);
        bundle.putBoolean("isUp", isUp);
        bundle.putBoolean("justhost", isJustHost);
        bundle.putBoolean("oppssite", isOppssite);
        currentFragment = new ForumPostFragment_();
        currentFragment.setArguments(bundle);
        currentFragment.setPageClickLinstener(this);
        replaceFragment(currentFragment, isUp);
    }

    /**
     * Moving from page 2 to page 3 gives isUp true, and moving from 3 to 2 gives false; jumps such
     * as 1 to 5 follow the same comparison.
     */
    @Override
    public void onPagerClick(int newPage, int oldPage) {
        //上翻页isup
        initFragment(newPage, newPage > oldPage);
    }

    @Override
    public void onRequestReplyLayout(boolean isDisplay) {
        setDisplayReplyLayout(isDisplay);
    }


    /**
     * 回复层动画
     * 上下滑出动画
     *
     * @param flag ture 进入， false退出；
     */
    void setDisplayReplyLayout(boolean flag) {
        if (!isAnimation) {
            if (flag) {
                // Showing sets the bar visible right away and plays the animation without a
                // listener, so isAnimation stays false.
                if (replyLayout.getVisibility() != View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.post_reply_exit);
                    replyLayout.startAnimation(animation);
                    replyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Hiding keeps the bar visible while the animation plays, and sets it to GONE only
                // in onAnimationEnd.
                if (replyLayout.getVisibility() != View.GONE) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.post_reply_enter);
                    replyLayout.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isAnimation = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            replyLayout.setVisibility(View.GONE);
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

    @Click({R.id.back, R.id.comment, R.id.more})
    void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.comment:
                // currentFragment is set in init, so these buttons always reach the page on
                // screen.
                currentFragment.onClickComment();
                break;
            case R.id.more:
                currentFragment.onClickMore();
                break;
        }
    }

    /**
     * The login gate is started from this activity, so its result (request code 10101) is handed
     * to the current page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code go only to the activity's own handling.
        if (requestCode == 10101) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 清掉缓存图片
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is recycled after the activity's own teardown.
        BtApplication.getInstance().recycleLruCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name given here must match the one in onPause for the start and end events to pair;
        // both read the same bundle key.
        MobclickAgent.onPageStart(TAG + bundle.getString("forumName", ""));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG + bundle.getString("forumName", ""));
    }
}

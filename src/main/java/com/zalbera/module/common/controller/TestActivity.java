/*
 * Shows forum post pages one at a time by replacing a ForumPostFragment in the R.id.fragment
 * container each time the fragment reports a page click. The intent's "bundle" extra is reused as
 * the arguments of every fragment, with "page" and "isUp" overwritten on each change. The
 * direction of the move chooses the slide animations.
 */
package com.zalbera.module.common.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.zalbera.R;
import com.zalbera.module.forum.controller.ForumPostFragment;
import com.zalbera.module.forum.controller.ForumPostFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_test)
public class TestActivity extends SlideFinshBaseActivity implements ForumPostFragment.PageClickLinstener {
    @ViewById(R.id.fragment)
    FrameLayout parent;
    private FragmentManager fm;
    private Bundle bundle;
    private String pid;
    private int currentPage;


    @AfterViews
    void init() {
        getSupportActionBar().hide();
        getIntentData();
        // The first page is shown with the upward animation.
        initFragment(1, true);
    }

    private void getIntentData() {
        bundle = getIntent().getBundleExtra("bundle");
    }

    /**
     * Moving up enters from the bottom and exits at the top; moving down does the reverse. The
     * FragmentManager is fetched once and kept.
     */
    private void replaceFragment(Fragment fragment, boolean isUp) {
        if (fm == null) {
            fm = getSupportFragmentManager();
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (isUp) {
            ft.setCustomAnimations(R.anim.postpager_enter_bottom, R.anim.postpager_exit_top);

        } else {
            ft.setCustomAnimations(R.anim.postpager_enter_top, R.anim.postpager_exit_bottom);
        }

        ft.replace(R.id.fragment, fragment);
        ft.commit();
    }


    private void initFragment(int page, boolean isUp) {
        // The intent must carry the "bundle" extra. The same Bundle object becomes the arguments
        // of every fragment created here.
        bundle.putInt("page", page);
        bundle.putBoolean("isUp", isUp);
        ForumPostFragment forumPostFragment = new ForumPostFragment_();
        forumPostFragment.setArguments(bundle);
        forumPostFragment.setPageClickLinstener(this);
        replaceFragment(forumPostFragment, isUp);
    }

    @Override
    public void onPagerClick(int newPage, int oldPage) {
        // Moving to a higher page counts as up: going from 2 to 3 enters from the bottom, and
        // going from 3 to 2 enters from the top.
        initFragment(newPage, newPage > oldPage);
    }

    @Override
    public void onRequestReplyLayout(boolean visible) {

    }

}

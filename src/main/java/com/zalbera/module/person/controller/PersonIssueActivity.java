/*
 * Hosts two tabs, posts and comments, in a ViewPager with a tab strip. It shows the signed-in
 * user's items when the launching intent has no "bundle" extra and another user's otherwise. The
 * same bundle, possibly null, becomes both fragments' arguments, and its "position" key picks the
 * opening tab.
 */
package com.zalbera.module.person.controller;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zalbera.R;
import com.zalbera.module.common.adapter.FragmentAdapter;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.common.view.PagerSlidingTabStrip;
import com.zalbera.utils.SizeUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_collect_post)
public class PersonIssueActivity extends SlideFinshBaseActivity {
    @ViewById(R.id.viewpager_title)
    PagerSlidingTabStrip titleTabStrip;
    @ViewById(R.id.viewpager)
    ViewPager viewPager;
    private List<String> titles;
    private List<Fragment> fragments;

    @AfterViews
    void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        // A missing bundle means the user's own items; the fragments then receive null arguments
        // and fall back to their own-user defaults.
        if (bundle == null) {
            getSupportActionBar().setTitle("我的发布");
        }else {
            getSupportActionBar().setTitle("TA的发布");
        }
        titles = new ArrayList<>();
        titles.add("贴子");
        titles.add("评论");
        fragments = new ArrayList<Fragment>();
        fragments.add(new PersonIssuePostFragment_());
        fragments.add(new PersonIssueCommentFragment_());

        // Both fragments get the same bundle instance, so they read the same "uid".
        fragments.get(0).setArguments(bundle);
        fragments.get(1).setArguments(bundle);

        //建立数据
        FragmentAdapter adapter = new FragmentAdapter(this.getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(adapter);

        if (bundle != null) {
            // Falls back to the first tab (posts) when "position" is absent.
            viewPager.setCurrentItem(bundle.getInt("position", 0));
        }
        titleTabStrip.setTextSize(SizeUtil.sp2px(this, 16));
        titleTabStrip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        titleTabStrip.setTextColorResource(R.color.text_third_gray_color);
        titleTabStrip.setTextSelectedColorResource(R.color.main_color);
        titleTabStrip.setViewPager(viewPager);
    }

    @Override
    public boolean canSlideFinish() {
        // Swipe-to-finish is allowed only while the first tab is showing.
        return viewPager.getCurrentItem()==0;
    }
}

/*
 * Shows the user's saved items in two swipeable tabs: posts (PersonCollectPostFragment_) and
 * articles (PersonCollectInformationFragment_). The title and fragment lists are built in matching
 * order and passed together to FragmentAdapter. The tab strip is styled and then bound to the
 * pager.
 */
package com.zalbera.module.person.controller;

import android.graphics.Typeface;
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

/**
 * 我的收藏
 */
@EActivity(R.layout.activity_collect_post)
public class PersonCollectActivity extends SlideFinshBaseActivity{
    @ViewById(R.id.viewpager_title)
    PagerSlidingTabStrip titleTabStrip;
    @ViewById(R.id.viewpager)
    ViewPager viewPager;

    private List<String> titles;
    private List<Fragment> fragments;

    @AfterViews
    void init(){
        getSupportActionBar().setTitle("我的收藏");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Titles and fragments are matched by index, so tab 0 is "贴子" with the post fragment and
        // tab 1 is "文章" with the article fragment.
        titles=new ArrayList<String>();
        titles.add("贴子");
        titles.add("文章");

        fragments = new ArrayList<Fragment>();
        fragments.add(new PersonCollectPostFragment_());
        fragments.add(new PersonCollectInformationFragment_());

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(adapter);

        titleTabStrip.setTextSize(SizeUtil.sp2px(this,16));
        titleTabStrip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        titleTabStrip.setTextColorResource(R.color.text_third_gray_color);
        titleTabStrip.setTextSelectedColorResource(R.color.main_color);
        // The strip is bound last, after the pager already has its adapter.
        titleTabStrip.setViewPager(viewPager);
    }

    @Override
    public boolean canSlideFinish(){
        // The swipe-to-close gesture is allowed only on the first tab, so on the second tab a
        // horizontal swipe goes to the pager instead.
        return viewPager.getCurrentItem()==0;
    }
}

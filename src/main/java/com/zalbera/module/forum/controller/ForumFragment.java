/*
 * Sets up the forum screen as a ViewPager with two tabs, hot posts and common boards, under a
 * styled PagerSlidingTabStrip. The pages and their titles go to a FragmentAdapter built on the
 * child fragment manager, because these pages are fragments inside this fragment.
 */
package com.zalbera.module.forum.controller;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zalbera.R;
import com.zalbera.module.common.adapter.FragmentAdapter;
import com.zalbera.module.common.controller.BaseFragment;
import com.zalbera.module.common.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_forum)
public class ForumFragment extends BaseFragment {

    @ViewById(R.id.top_tabstrip)
    PagerSlidingTabStrip topTabStrip;
    @ViewById(R.id.viewpager)
    ViewPager viewPager;

    private List<Fragment> fragmentList;
    private List<String> titleList;
    private FragmentAdapter adapter;

    @AfterViews
    void init() {
        topTabStrip.setTextSize(getActivity().getResources().getDimensionPixelSize(R.dimen.information_title_size));
        topTabStrip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        topTabStrip.setTextColorResource(R.color.tab_text_color);
        topTabStrip.setTextSelectedColorResource(R.color.forum_title_color);

        // Titles are added in the same order as the fragments, so index 0 pairs hot posts with its
        // title and index 1 pairs common boards with theirs.
        fragmentList = new ArrayList<>();
        fragmentList.add(new HotPostFragment_());
        fragmentList.add(new ForumCommonPostFragment_());
        titleList = new ArrayList<>();
        titleList.add(getActivity().getString(R.string.best_hot_post));
        titleList.add(getActivity().getString(R.string.commond_plate));
        adapter = new FragmentAdapter(getChildFragmentManager(), titleList, fragmentList);
        viewPager.setAdapter(adapter);

        // The strip is linked only after the pager has its adapter, so it can read the page titles
        // from it.
        topTabStrip.setViewPager(viewPager);
    }
}

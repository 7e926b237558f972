/*
 * Serves a fixed list of fragments to a ViewPager, with optional titles looked up by position. The
 * fragment list is copied at construction, so later changes to the caller's list do not show up.
 */
package com.zalbera.module.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题的 Fragment 页适配器。重新 setAdapter 时使用新给的 Fragment（不按 tag 复用旧的）。
 */
public class FragmentAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragmentList;
    private List<String> titleList;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        this(fm, null, fragmentList);
    }

    public FragmentAdapter(FragmentManager fm, List<String> titleList, List<? extends Fragment> fragmentList) {
        super(fm);
        this.titleList = titleList;
        this.fragmentList = new ArrayList<Fragment>(fragmentList);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles may be missing or fewer than the pages, and such pages get an empty title; e.g.
        // three fragments and two titles give "" for position 2.
        return titleList != null && position < titleList.size() ? titleList.get(position) : "";
    }

    /**
     * 换标题，之后由标签栏 notifyDataSetChanged 重画
     */
    public void updateTitle(List<String> titleList) {
        // Only the titles change. The fragment list is never replaced, so the page count stays the
        // same.
        this.titleList = titleList;
        notifyDataSetChanged();
    }
}

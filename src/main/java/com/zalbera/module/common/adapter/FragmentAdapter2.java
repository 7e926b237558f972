/*
 * Serves a fixed list of fragments to a ViewPager through FragmentStatePagerAdapter, which
 * creates, saves and destroys fragment state as pages move out of range. The page count and the
 * items come straight from the list. Titles come from an optional parallel list.
 */
package com.zalbera.module.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * FragmentStatePagerAdapter的适配器
 */
public class FragmentAdapter2 extends FragmentStatePagerAdapter {
    private final List<Fragment> fragmentList;
    private List<String> titleList;

    /**
     * Copies the fragment list, so later changes to the caller's list don't change the count.
     * titleList is kept as given and needs an entry for every position.
     */
    public FragmentAdapter2(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
        super(fm);
        this.fragmentList = new ArrayList<>(fragmentList);
        this.titleList = titleList;
    }

    /**
     * Keeps the caller's raw list itself rather than a copy. It leaves titleList null, so
     * getPageTitle falls back to the superclass.
     */
    public FragmentAdapter2(FragmentManager fm, List fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        Log.e("FragmentAdapter2", "getItem=" + position);
        Fragment obj = fragmentList.get(position);
        if (obj == null) {
            Log.e("FragmentAdapter2", "instantiateItem=null=" + position);
        }
        return obj;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.e("FragmentAdapter2", "instantiateItem=" + position);
        Object obj = super.instantiateItem(container, position);
        if (obj == null) {
            Log.e("FragmentAdapter2", "instantiateItem=null=" + position);
        }
        return obj;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList != null ? titleList.get(position) : super.getPageTitle(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}

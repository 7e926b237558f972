/*
 * Builds one hot-post tab for each entry from ConfigData.getHotPostClassifyData. Each entry's
 * "title" becomes the tab label, and its "forum" value becomes the argument of a
 * ForumHotPostChildFragment. Both are added in the same loop, so tab i always shows fragment i.
 * The tab strip's end button opens the board list, and the issue button opens the posting screen
 * after a login check.
 */
package com.zalbera.module.forum.controller;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.zalbera.R;
import com.zalbera.module.common.adapter.FragmentAdapter2;
import com.zalbera.module.common.controller.BaseFragment;
import com.zalbera.module.common.view.MyViewPager;
import com.zalbera.module.common.view.PagerSlidingTabStrip;
import com.zalbera.overall.ConfigData;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.LoginUtil;
import com.zalbera.utils.SizeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_forum_hotpost)
public class HotPostFragment extends BaseFragment implements PagerSlidingTabStrip.OnEndBtnClickListener {
	@ViewById(R.id.viewpager_title)
	PagerSlidingTabStrip tabStrip;
	@ViewById(R.id.viewpager_hot)
	MyViewPager viewPager;

	// ViewPager适配器
	private FragmentAdapter2 adapter;
	// 标题列表
	private List<String> titleList;
	/**
	 * Filled in the same order as titleList, so both lists always have the same length.
	 */
	private List<Fragment> fragmentList;

	@AfterViews
	void init() {
		List<Map<String, String>> classfiyData = ConfigData.getHotPostClassifyData();
		fragmentList = new ArrayList<Fragment>();
		titleList = new ArrayList<String>();
		for (Map<String, String> map : classfiyData) {
			titleList.add(map.get("title"));
			ForumHotPostChildFragment f = new ForumHotPostChildFragment_();
			Bundle b = new Bundle();
			b.putString("forum", map.get("forum"));
			f.setArguments(b);
			fragmentList.add(f);
		}
		// Uses the child fragment manager because the pages live inside this fragment; this
		// adapter takes the fragments before the titles.
		adapter = new FragmentAdapter2(getChildFragmentManager(), fragmentList, titleList);

		viewPager.setAdapter(adapter);
		viewPager.setScrollble(true);

		tabStrip.setTextSize(SizeUtil.sp2px(getActivity(), 16));
		tabStrip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		tabStrip.setTextColorResource(R.color.text_third_gray_color);
		tabStrip.setTextSelectedColorResource(R.color.main_color);
		tabStrip.setEndImageBtnResId(R.drawable.bg_forumplate);
		tabStrip.setViewPager(viewPager);
		// Taps on the end button set above arrive at onClick(ImageButton).
		tabStrip.setOnEndBtnClickListener(this);

		Log.e(TAG, viewPager.toString());
	}

	@Click(R.id.issue)
	void click(View v) {
		switch (v.getId()) {
		case R.id.issue:
			if (LoginUtil.checkLogin(getActivity())) {
				// Unlike the board screen, no "bundle" with board name and fid is passed here.
				IntentUtil.startActivity(getActivity(), IssuePostActivity_.class);
			}
			break;
		}
	}

	@Override
	public void onClick(ImageButton view) {
		IntentUtil.startActivity(getActivity(), ForumPlateActivity_.class);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}

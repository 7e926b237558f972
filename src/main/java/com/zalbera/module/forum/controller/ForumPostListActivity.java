/*
 * Shows one forum board's threads as three swipeable tabs: latest, digest, and a tab filtered by
 * thread type. Each tab is a ForumPostListChildFragment whose arguments copy the launching
 * intent's "bundle" extra and add its own sort order and filter. init runs initData first, so the
 * titles, the saved sort order, the board name and the fid exist before the action bar and adapter
 * are built. Picking a new sort order in the more dialog rebuilds all three fragments and the
 * adapter. The post button opens the posting screen with request code 111, and a successful result
 * brings the first tab back and refreshes it.
 */
package com.zalbera.module.forum.controller;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.common.adapter.FragmentAdapter;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.common.view.PagerSlidingTabStrip;
import com.zalbera.module.forum.view.PostListMoreDialog;
import com.zalbera.module.person.controller.PersonIssueActivity_;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.LoginUtil;
import com.zalbera.utils.SettingUtil;
import com.zalbera.utils.SizeUtil;
import com.zalbera.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forum_postlist)
public class ForumPostListActivity extends SlideFinshBaseActivity implements View.OnClickListener {
	@ViewById(R.id.viewpager_title)
	PagerSlidingTabStrip strip;
	@ViewById(R.id.viewpager)
	ViewPager viewPager;
	@ViewById(R.id.issue)
	ImageButton issueButton;
	// ViewPager适配器
	private FragmentAdapter adapter;
	// 标题列表
	private List<String> titleList;
	/**
	 * Index 0 is the latest tab, 1 the digest tab and 2 the type tab; the click handlers and
	 * onActivityResult reach tabs by these indexes.
	 */
	private List<ForumPostListChildFragment> fragmentList;
	// 版块名字及排序方式
	private String forumName, orderby;
	/**
	 * Last tab the user tapped; initFragment resets it to 0 when the fragments are rebuilt.
	 */
	private int currentPosition = 0;
	private String fid,filter;

	@AfterViews
	void init() {
		// Must run before initActionBar, which needs forumName, and before the adapter, which
		// needs both lists.
		initData();
		// 设置自定义actionbar
		initActionBar();
		adapter = new FragmentAdapter(getSupportFragmentManager(), titleList, fragmentList);
		viewPager.setAdapter(adapter);

		strip.setTextSize(SizeUtil.sp2px(this, 16));
		strip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		strip.setTextColorResource(R.color.text_third_gray_color);
		strip.setTextSelectedColorResource(R.color.main_color);
		strip.setViewPager(viewPager);
		strip.setOnItemClickListener(new PagerSlidingTabStrip.OnItemClickListener() {

			@Override
			public void onItemClick(int position, View view) {
				// Only a tap on the third tab while it is already the last tapped tab toggles its
				// type chooser, so the first tap just switches pages.
				if (currentPosition == position && position == 2) {
					fragmentList.get(2).showTypeIdView();
				}
				currentPosition = position;
			}
		});

		issueButton.setOnClickListener(this);
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_post_list);
		actionBar.setDisplayHomeAsUpEnabled(true);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
		title.setText(forumName);
		actionBar.getCustomView().findViewById(R.id.actionbar_more).setOnClickListener(this);
	}

	private void initData() {
		titleList = new ArrayList<String>();
		titleList.add("最新");
		titleList.add("精华");
		titleList.add("主题");
		orderby = SettingUtil.getPostOrderBy(this);
		// The launching intent must carry a "bundle" extra with "fid"; a missing board name shows
		// as "error".
		Bundle b = getIntent().getBundleExtra("bundle");
		forumName = b.getString("forumName", "error");
		fid = b.getString("fid");
		initFragment();
	}

	private void initFragment() {
		// Worked cases: orderby "lastpost" gives filter "lastpost", and any other saved order
		// gives "author".
		filter=orderby.equals("lastpost")?"lastpost":"author";
		Bundle b = getIntent().getBundleExtra("bundle");
		fragmentList = new ArrayList<ForumPostListChildFragment>();
		// 最新
		ForumPostListChildFragment f1 = new ForumPostListChildFragment_();
		// Each tab gets its own copy of the launching bundle, so one tab's orderby and filter keys
		// never reach another; all of them inherit fid and forumName.
		Bundle b1 = new Bundle(b);
		b1.putString("orderby", orderby);
		b1.putString("filter",filter);
		f1.setArguments(b1);
		fragmentList.add(f1);
		// 精化
		ForumPostListChildFragment f2 = new ForumPostListChildFragment_();
		Bundle b2 = new Bundle(b);
		b2.putString("orderby", orderby);
		// A non-empty "digest" argument is what makes the child fragment show the no-digest layout
		// when the first page is empty.
		b2.putString("filter", "digest");
		b2.putString("digest", "1");
		f2.setArguments(b2);
		fragmentList.add(f2);

		// 主题
		ForumPostListChildFragment f3 = new ForumPostListChildFragment_();
		Bundle b3 = new Bundle(b);
		b3.putString("orderby", orderby);
		b3.putString("filter",filter);
		// Makes this tab load the board's thread types and show the chooser instead of loading
		// threads right away.
		b3.putBoolean("isTypeDisplay", true);
		f3.setArguments(b3);
		fragmentList.add(f3);
		currentPosition=0;
	}

	// 设置THIRD TITLE
	public void setThirdName(String name) {
		// Assumes exactly three titles: removing index 2 and appending the new name keeps the
		// third tab in last place.
		titleList.remove(2);
		titleList.add(name);
		adapter.updateTitle(titleList);
		strip.notifyDataSetChanged();
		Log.e(TAG, titleList.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.issue:
			// The flag comes from the first tab's latest server reply and stays true until a load
			// says otherwise.
			if(!fragmentList.get(0).isPostNew){
				ToastUtil.showErrorSuperToast(getString(R.string.no_permission_new_post));
				return;
			}
			// Board "39" is turned away with a tip, before any login check.
			if (fid.equals("39")) {
				ToastUtil.showSuperToast(getString(R.string.connot_issue_post_tip));
				return;
			}
			if (LoginUtil.checkLogin(this)) {
				Intent it = new Intent(this, IssuePostActivity_.class);
				Bundle bundle = new Bundle();
				bundle.putString("plateName", forumName);
				bundle.putString("plateFid", fid);
				it.putExtra("bundle", bundle);
				// Request code 111 is matched in onActivityResult below.
				IntentUtil.startActivityForResult(this, it, 111);
			}
			break;
		case R.id.actionbar_more:
			final PostListMoreDialog dialog = new PostListMoreDialog(this, R.style.customDialog);
			dialog.setCallBack(new PostListMoreDialog.CallBack() {

				@Override
				public void onNotify() {
					if (LoginUtil.checkLogin(ForumPostListActivity.this)) {
						IntentUtil.startActivity(ForumPostListActivity.this, ForumNotifyActivity_.class);
						dialog.dismiss();
					}

				}

				@Override
				public void onMyPost() {
					if (LoginUtil.checkLogin(ForumPostListActivity.this)) {
						IntentUtil.startActivity(ForumPostListActivity.this, PersonIssueActivity_.class);
						dialog.dismiss();
					}
				}

				@Override
				public void onShowPic(boolean isShowPic) {
				}

				@Override
				public void onOrderByChange(String oldOrderBy, String newOrderBy) {
					// Choosing the current order again does nothing; a new order rebuilds the
					// fragments and adapter, and the third title goes back to "主题" because the
					// rebuilt type tab has no type chosen.
					if (!newOrderBy.equals(orderby)) {
						// 刷新页面；
						orderby = newOrderBy;
						initFragment();
						adapter = new FragmentAdapter(getSupportFragmentManager(), titleList, fragmentList);
						viewPager.setAdapter(adapter);
						setThirdName("主题");
					}
				}
			});
			dialog.show();
			break;
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Shows the latest tab and reloads it so the new post can appear.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			viewPager.setCurrentItem(0);
			fragmentList.get(0).refersh();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean canSlideFinish() {
		// Slide-to-finish works only on the first tab, so horizontal swipes on the other tabs go
		// to the pager.
		return viewPager.getCurrentItem()==0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Start and end use the same page name, built from TAG, board name and fid, so the pair
		// matches in the analytics.
		MobclickAgent.onPageStart(TAG+forumName+fid);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG+forumName+fid);
	}
	
}

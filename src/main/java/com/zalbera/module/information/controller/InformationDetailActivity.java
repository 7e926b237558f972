/*
 * Hosts one InformationDetailFragment in the R.id.fragment container and forwards key presses,
 * slide-to-finish checks and the bottom bar's comment and more clicks to whichever fragment
 * currently sits there. The action bar is hidden, and the fragment is built from the "bundle"
 * extra of the launching intent. The fragment reports scroll direction through a listener, and
 * setScroll responds by animating the reply bar in or out. isAnimation blocks new changes while a
 * hide animation runs. onResume and onPause bracket MobclickAgent page statistics under a page
 * name suffixed with the bundle's "from" value.
 */
package com.zalbera.module.information.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.zalbera.R;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_forum_post)
public class InformationDetailActivity extends SlideFinshBaseActivity {
	@ViewById(R.id.fragment)
	FrameLayout mParent;
	@ViewById(R.id.post_replylayout)
	View mReplyLayout;
	/**
	 * True only between the start and the end of the hide animation, and set only by that
	 * animation's listener.
	 */
	private boolean isAnimation = false;

	@AfterViews
	void init() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		getIntentData();
	}

	private void getIntentData() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		initFragment(bundle, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment fragment = this.getSupportFragmentManager().findFragmentById(
				R.id.fragment);
		if (fragment instanceof InformationDetailFragment) {
			InformationDetailFragment f = (InformationDetailFragment) fragment;
			// The fragment gets the first chance at the key; only if it returns false does the
			// default activity handling run.
			if (f.onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean canSlideFinish() {
		boolean flag;
		Fragment fragment = this.getSupportFragmentManager().findFragmentById(
				R.id.fragment);
		// The fragment decides whether slide-to-finish is allowed when one is present; otherwise
		// the base class decides.
		if (fragment instanceof InformationDetailFragment) {
			InformationDetailFragment f = (InformationDetailFragment) fragment;
			flag = f.canSlideFinish();
		} else {
			flag = super.canSlideFinish();
		}
		return flag;

	}

	public void initFragment(Bundle bundle, boolean isUp) {
		InformationDetailFragment fragment = new InformationDetailFragment_();
		fragment.setOnAirViewScrollListener(new InformationDetailFragment.OnAirViewScrollListener() {
			@Override
			public void onScrollListener(boolean isDisplay) {
				setScroll(isDisplay);
			}
		});
		fragment.setArguments(bundle);
		replaceFragment(fragment, isUp);
	}

	private void replaceFragment(Fragment fragment, boolean isUp) {
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		// replace drops any fragment already in the container, so a later initFragment call swaps
		// out the item being shown.
		ft.replace(R.id.fragment, fragment);
		ft.commit();
	}

	@Click({ R.id.back, R.id.comment, R.id.more })
	void click(View view) {
		Fragment fragment = this.getSupportFragmentManager().findFragmentById(
				R.id.fragment);
		switch (view.getId()) {
		case R.id.back:
			finish();
			// Called right after finish so that the exit uses the fade and slide-right animations.
			overridePendingTransition(R.anim.fade_forward,
					R.anim.base_slide_right_out);
			break;
		case R.id.comment:
			if (fragment instanceof InformationDetailFragment) {
				InformationDetailFragment f = (InformationDetailFragment) fragment;
				f.onCommentClick();
			}
			break;
		case R.id.more:
			if (fragment instanceof InformationDetailFragment) {
				InformationDetailFragment f = (InformationDetailFragment) fragment;
				f.onMoreClick();
			}
			break;

		default:
			break;
		}
	}

	void setScroll(final boolean flag) {
		if (isAnimation) {
			return;
		}
		if (flag) {
			// When flag is true the bar is shown: visibility is set at once while the animation
			// plays, and nothing happens if the bar is already visible.
			if (mReplyLayout.getVisibility() != View.VISIBLE) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.post_reply_exit);
				mReplyLayout.startAnimation(anim);
				mReplyLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// Hiding keeps the bar visible until the animation ends. Only then is it set to GONE
			// and isAnimation cleared, so scroll events during the animation are ignored.
			if (mReplyLayout.getVisibility() != View.GONE) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.post_reply_enter);
				mReplyLayout.startAnimation(anim);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						isAnimation = true;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mReplyLayout.setVisibility(View.GONE);
						isAnimation = false;
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 加载友盟页面统计
		if (getIntent().getBundleExtra("bundle") != null) {
			// The page name is "informationDetailActivity" plus "from", with nothing appended when
			// "from" is absent; onPause ends the same name.
			MobclickAgent.onPageStart("informationDetailActivity"
					+ getIntent().getBundleExtra("bundle").getString("from",
							""));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 结束友盟页面统计
		if (getIntent().getBundleExtra("bundle") != null) {
			MobclickAgent.onPageEnd("informationDetailActivity"
					+ getIntent().getBundleExtra("bundle").getString("from",
							""));
		}
	}
}

/*
 * One self-reposting Runnable does the paging on the view's message queue. isAutoScroll remembers
 * that paging was started, so reattaching to a window resumes it.
 */
package com.zalbera.module.common.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that turns to the next page every interval once started, from the last page back to
 * the first (animated only with border animation on).
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval = 1500;
	private boolean borderAnimation = true;
	private boolean isAutoScroll = false;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				int next = (getCurrentItem() + 1) % getAdapter().getCount();
				// With 3 pages, from page 2 the next page is 0, and that jump is animated only
				// when borderAnimation is true.
				setCurrentItem(next, next != 0 || borderAnimation);
			}
			// Reposted even with no adapter or a single page, so paging begins once more pages
			// exist; a new interval applies from the next posting.
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing any pending task first keeps a repeated start from running two chains at once.
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, interval);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}

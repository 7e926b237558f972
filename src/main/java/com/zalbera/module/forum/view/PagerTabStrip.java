/*
 * Builds a row of equal-width text tabs from a ViewPager adapter's page titles, plus an optional
 * trailing image button, and keeps the highlighted tab in step with the pager. setViewPager stores
 * the pager and calls DataChangeNotify. DataChangeNotify rebuilds every child and registers the
 * strip as the pager's page-change listener. onPageSelected then recolors the old and new tab and
 * passes the position on. Child indexes equal page positions because tabs are added first, in page
 * order, and the end button last. The pager must be set before DataChangeNotify or
 * setEndImageButton is called, since both read it.
 */
package com.zalbera.module.forum.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.R;

public class PagerTabStrip extends LinearLayout implements OnPageChangeListener {
	private OnEndBtnClickListener listener;
	private Context context;
	private ViewPager viewPager;
	private int tabCount;
	private int tabBackgroundResId = R.drawable.background_tab;
	private float tabTextSize = 18;
	private int tabTextColor = 0xFFBEBEBE;
	private int tabTextSelectedColor = 0xFFDE3031;
	/**
	 * Index of the highlighted tab; read when tabs are built and updated in onPageSelected.
	 */
	private int currentPosition = 0;
	private OnPagerChangeListener onPagerChangeListener;
	/**
	 * Shared by every tab and the end button: zero width with weight 1, so three tabs plus the
	 * button each take a quarter of the strip's width.
	 */
	private android.widget.LinearLayout.LayoutParams tabLayoutParams;
	/**
	 * Drawable for the trailing button; a value of -1 leaves the button out on the next rebuild.
	 */
	private int endImageBtnResId = R.drawable.bg_forumplate;

	public PagerTabStrip(Context context) {
		super(context);
		listener = null;
		onPagerChangeListener = null;
		this.context = context;
		tabLayoutParams = new android.widget.LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
	}

	public PagerTabStrip(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		listener = null;
		onPagerChangeListener = null;
		this.context = context;
		tabLayoutParams = new android.widget.LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
	}

	public void setOnPagerChangeListener(
			OnPagerChangeListener onPagerChangeListener) {
		this.onPagerChangeListener = onPagerChangeListener;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// The pager is stored before this adapter check, so it stays assigned even when the
		// exception is thrown.
		if (viewPager.getAdapter() == null)
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		else {
			DataChangeNotify();
			return;
		}
	}

	public void DataChangeNotify() {
		// Removing every child first keeps the child list matching the adapter's pages; call this
		// again whenever the adapter's count or titles change.
		removeAllViews();
		tabCount = viewPager.getAdapter().getCount();
		// A stored index past the new tabs moves to the last tab, as the pager moves its own.
		if (currentPosition >= tabCount)
			currentPosition = Math.max(tabCount - 1, 0);
		for (int i = 0; i < tabCount; i++) {
			TextView tabTextView = new TextView(context);
			tabTextView.setText(viewPager.getAdapter().getPageTitle(i));
			tabTextView.setTextSize(tabTextSize);
			tabTextView.setTextColor(currentPosition == i ? tabTextSelectedColor
					: tabTextColor);
			tabTextView.setBackgroundResource(tabBackgroundResId);
			tabTextView.setGravity(Gravity.CENTER);
			tabTextView.setSingleLine();
			setTabTextListener(tabTextView, i);
			addView(tabTextView, tabLayoutParams);
		}

		if (endImageBtnResId != -1) {
			ImageButton endImageBtn = new ImageButton(context);
			endImageBtn.setImageResource(endImageBtnResId);
			endImageBtn.setBackgroundColor(Color.TRANSPARENT);
			endImageBtn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onClick((ImageButton) v);
				}

			});
			// Added after all tabs, so it never shifts the tab indexes that onPageSelected relies
			// on.
			addView(endImageBtn, tabLayoutParams);
		}
		// Replaces any page-change listener the pager already had with this strip.
		viewPager.setOnPageChangeListener(this);
	}

	private void setTabTextListener(View view, final int position) {
		view.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(position);
			}

		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Recolors only when the page differs; the old index must be read here, before
		// currentPosition is overwritten below.
		if (currentPosition != position) {
			TextView textView = (TextView) getChildAt(currentPosition);
			textView.setTextColor(tabTextColor);
			textView = (TextView) getChildAt(position);
			textView.setTextColor(tabTextSelectedColor);
		}
		currentPosition = position;
		if (onPagerChangeListener != null)
			onPagerChangeListener.onPagerSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	public void setEndImageButton(int resId){
		endImageBtnResId = resId;
		// Rebuilds at once, so the pager must already be set; passing -1 removes the button.
		DataChangeNotify();
	}
	
	public void setOnEndBtnClickListener(OnEndBtnClickListener listener){
		this.listener = listener;
	}

	public static interface OnPagerChangeListener {
		public abstract void onPagerSelected(int position);
	}

	public interface OnEndBtnClickListener {
		public abstract void onClick(ImageButton btn);
	}
}

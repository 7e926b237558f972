/*
 * The strip is a horizontal LinearLayout holding a HorizontalScrollView around a row of TextView
 * tabs; the scroll view takes the width left after the optional end button. setViewPager must come
 * before notifyDataSetChanged, since the tabs are built from the pager's adapter. The strip
 * registers as the pager's page change listener, so both swipes and tab taps end in
 * onPageSelected, which recolours the tabs and scrolls the chosen one toward the centre. Style
 * setters keep their value in a field and reapply all styles, so they work before or after the
 * tabs exist.
 */
package com.zalbera.module.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs bound to a ViewPager, one per page with the adapter's page title. The selected tab
 * takes the selected text colour and a tap selects its page. An optional image button ends the row.
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {
	private HorizontalScrollView scrollView;
	private LinearLayout tabsContainer;
	private ImageButton endButton;
	private ViewPager pager;
	/**
	 * Text size in pixels, not sp, because updateTabStyles applies it with COMPLEX_UNIT_PX.
	 */
	private int tabTextSize = 32;
	private Typeface tabTypeface = null;
	private int tabTypefaceStyle = Typeface.NORMAL;
	private int tabTextColor = 0xFF666666;
	private int tabTextSelectedColor = 0xFF000000;
	private OnItemClickListener onItemClickListener;
	private OnEndBtnClickListener onEndBtnClickListener;

	public interface OnItemClickListener {
		void onItemClick(int position, View view);
	}

	public interface OnEndBtnClickListener {
		void onClick(ImageButton view);
	}

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		scrollView = new HorizontalScrollView(context);
		// With fillViewport the tab row is at least as wide as the visible strip, and the weight
		// of 1 on each tab shares out any spare width, so a few tabs spread evenly while many tabs
		// scroll.
		scrollView.setFillViewport(true);
		scrollView.setHorizontalScrollBarEnabled(false);
		// Width 0 with weight 1 gives the scroll view all the width the end button does not take.
		addView(scrollView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(HORIZONTAL);
		scrollView.addView(tabsContainer, new HorizontalScrollView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		// Detaching from the previous pager keeps its page changes from restyling these tabs.
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(this);
		}
		this.pager = pager;
		pager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			// 12 dp of side padding converted to pixels; at a density of 2.0 this is 24 px.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					getResources().getDisplayMetrics());
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap selects the page first, then tells the optional listener which
					// position and tab view were tapped.
					pager.setCurrentItem(position);
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(position, v);
					}
				}
			});
			tabsContainer.addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		updateTabStyles();
	}

	private void updateTabStyles() {
		int selected = pager == null ? 0 : pager.getCurrentItem();
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setTypeface(tabTypeface, tabTypefaceStyle);
			tab.setTextColor(i == selected ? tabTextSelectedColor : tabTextColor);
		}
	}

	public void setTextSize(int textSizePx) {
		tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setTypeface(Typeface typeface, int style) {
		tabTypeface = typeface;
		tabTypefaceStyle = style;
		updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		tabTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setTextSelectedColorResource(int resId) {
		tabTextSelectedColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnEndBtnClickListener(OnEndBtnClickListener listener) {
		onEndBtnClickListener = listener;
	}

	/** Shows an image button after the tabs; its taps go to the OnEndBtnClickListener. */
	public void setEndImageBtnResId(int resId) {
		// The button is created and added only once; later calls just change its image.
		if (endButton == null) {
			endButton = new ImageButton(getContext());
			endButton.setBackgroundColor(0);
			endButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onEndBtnClickListener != null) {
						onEndBtnClickListener.onClick(endButton);
					}
				}
			});
			addView(endButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		endButton.setImageResource(resId);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateTabStyles();
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Centres the tab: for a tab at left 500 and 100 wide in a 400 wide strip, the target
			// is 500 - (400 - 100) / 2 = 350, so the visible range 350 to 750 has its middle at
			// the tab's middle, 550.
			scrollView.smoothScrollTo(tab.getLeft() - (scrollView.getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

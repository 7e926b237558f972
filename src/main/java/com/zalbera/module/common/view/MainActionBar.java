/*
 * Builds a top bar from a layout with three text tabs and two image buttons, and reports their
 * clicks to one CustomLinstener as integer flags. The tabs share this class's onClick, which marks
 * the clicked tab selected, enlarges its text and forwards INFORMATION, FORUM or ME. The search
 * and more buttons forward SEARCH and MORE through their own listeners. None of these paths checks
 * for a null listener, so setLinstener must be called before the first click.
 */
package com.zalbera.module.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.utils.SizeUtil;

public class MainActionBar extends LinearLayout implements View.OnClickListener{
	
	/**
	 * Flags passed to CustomLinstener.onClick; setActionSelected reacts only to INFORMATION, FORUM
	 * and ME.
	 */
	public static final int SEARCH = 0;
	public static final int INFORMATION = 1;
	public static final int FORUM = 2;
	public static final int ME = 3;
	public static final int MORE =4;
	
	private TextView infoTextView, forumTextView, meTextView;
	private ImageButton searchImageButton, moreImageButton;
	
	public static interface CustomLinstener{void onClick(View view, int actionFlag);}
	private CustomLinstener linstener;
	
	
	public CustomLinstener getLinstener() {
		return linstener;
	}
	public void setLinstener(CustomLinstener linstener) {
		this.linstener = linstener;
	}
	
	public MainActionBar(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.actionbar_main, this);
		
		infoTextView = (TextView) findViewById(R.id.main_info_select);
		forumTextView = (TextView) findViewById(R.id.main_forum_select);
		meTextView = (TextView) findViewById(R.id.main_me_select);
		searchImageButton = (ImageButton) findViewById(R.id.main_actionbar_search);
		moreImageButton = (ImageButton) findViewById(R.id.main_actionbar_more);
		
		infoTextView.setOnClickListener(this);
		forumTextView.setOnClickListener(this);
		meTextView.setOnClickListener(this);
		
		//回调函数，主页面实现
		searchImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				linstener.onClick(v, SEARCH);
			}
		});
		moreImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				linstener.onClick(v, MORE);
			}
		});
	}

	@Override
	public void onClick(View view) {
		infoTextView.setSelected(view.getId() == R.id.main_info_select ? true : false);
		forumTextView.setSelected(view.getId() == R.id.main_forum_select ? true : false);
		meTextView.setSelected(view.getId() == R.id.main_me_select ? true : false);
		
		// Unselected tabs get this dimension's pixel size. The selected tab gets that size plus
		// whatever SizeUtil.dip2px returns for 1. With values of 42 and 3, the clicked tab gets 45
		// and the others get 42.
		int textsize = getContext().getResources().getDimensionPixelSize(R.dimen.main_actionbar_textsize);
		int offset = SizeUtil.dip2px(getContext(), 1);
		infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getId() == R.id.main_info_select ? textsize +offset : textsize);
		forumTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getId() == R.id.main_forum_select ? textsize +offset : textsize);
		meTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getId() == R.id.main_me_select ? textsize +offset : textsize);
		
		switch (view.getId()) {
		case R.id.main_info_select:
			linstener.onClick(view, INFORMATION);
			break;
		case R.id.main_forum_select:
			linstener.onClick(view, FORUM);
			break;
		case R.id.main_me_select:
			linstener.onClick(view, ME);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置选中的TextView item
	 * @param actionbarFlag
	 */
	public void setActionSelected(int actionbarFlag){
		// performClick runs onClick above, so selecting a tab from code also updates the styling
		// and calls the listener. Any other flag does nothing.
		switch (actionbarFlag) {
		case INFORMATION:
			infoTextView.performClick();
			break;
		case FORUM:
			forumTextView.performClick();
			break;
		case ME:
			meTextView.performClick();
			break;
		default:
			break;
		}
	}
	
}

/*
 * Pull-down header for a list. Its inflated container is added with height 0, so the header starts
 * collapsed, and setVisibleHeight grows or shrinks it during a pull. setState picks the arrow,
 * spinner and hint text; the ready state turns the arrow upside down. With setJustText(true),
 * arrow, spinner and time row stay hidden in every state and only the hint changes. The state
 * constants index the three hint texts.
 */
package com.zalbera.module.common.view.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalbera.R;

/**
 * Pull-down header of XListView. Only its bottom part of the given visible height shows.
 */
public class XListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private View mContainer;
	private ImageView mArrow;
	private ProgressBar mProgress;
	private TextView mHint;
	private View mTimeLayout;
	private TextView mTime;
	private String[] mHintText;
	private boolean mJustText;
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		// Aligns the container to the bottom edge of the header.
		setGravity(Gravity.BOTTOM);
		mContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		// The zero height keeps the header invisible until setVisibleHeight is called.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mArrow = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mProgress = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mHint = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mTimeLayout = findViewById(R.id.xlistview_header_time_layout);
		mTime = (TextView) findViewById(R.id.xlistview_header_time);
		// Order matters: index 0 normal, 1 ready, 2 refreshing, matching the state constants.
		mHintText = new String[]{context.getString(R.string.xlistview_header_hint_normal),
				context.getString(R.string.xlistview_header_hint_ready),
				context.getString(R.string.xlistview_header_hint_loading)};
		setState(STATE_NORMAL);
	}

	/** Texts for the states normal, ready and refreshing. */
	public void setHintText(String[] texts) {
		mHintText = texts;
		// Changes only the text, not visibility; the new array must have an entry at the current
		// state index.
		mHint.setText(mHintText[mState]);
	}

	/** true shows the hint text alone, without arrow, spinner and time. */
	public void setJustText(boolean justText) {
		mJustText = justText;
		// Re-applies the current state so visibility follows the new flag immediately.
		setState(mState);
	}

	public void setTime(String time) {
		mTime.setText(time);
	}

	public void setState(int state) {
		mState = state;
		// The arrow shows in normal and ready, and only when not in just-text mode.
		mArrow.setVisibility(!mJustText && state != STATE_REFRESHING ? View.VISIBLE : View.GONE);
		// Rotation is set even while the arrow is hidden, so it is already correct when the arrow
		// shows again.
		mArrow.setRotation(state == STATE_READY ? 180 : 0);
		// The spinner is the counterpart of the arrow: it shows only while refreshing and outside
		// just-text mode.
		mProgress.setVisibility(!mJustText && state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		mTimeLayout.setVisibility(mJustText ? View.GONE : View.VISIBLE);
		mHint.setText(mHintText[state]);
	}

	public int getState() {
		return mState;
	}

	public void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Negative heights clamp to zero, e.g. -40 becomes 0, which collapses the header fully.
		lp.height = Math.max(0, height);
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Reads the layout height set above; it is 0 before any setVisibleHeight call.
		return mContainer.getLayoutParams().height;
	}
}

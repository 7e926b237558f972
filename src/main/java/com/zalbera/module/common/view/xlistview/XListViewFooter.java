/*
 * Footer view for the load-more end of a list. It inflates its layout into itself and keeps one of
 * three states. The loading state shows the spinner; the other two show the hint text picked by
 * the state number. Pulling up is shown by setting the bottom margin of the inflated content, and
 * show(false) hides only that content.
 */
package com.zalbera.module.common.view.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalbera.R;

/**
 * Load-more footer of XListView. Pulling up lifts its content by a bottom margin.
 */
public class XListViewFooter extends LinearLayout {
	/**
	 * The normal and ready values double as indexes into mHintText; loading has no slot there.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private View mContent;
	private ProgressBar mProgress;
	private TextView mHint;
	/**
	 * Indexed by state, so any replacement array needs at least two entries: normal at 0 and ready
	 * at 1.
	 */
	private String[] mHintText;
	private int mState = STATE_NORMAL;

	public XListViewFooter(Context context) {
		super(context);
		// Passing this as parent with attachToRoot false makes the inflated root carry
		// LinearLayout.LayoutParams, which the casts in setBottomMargin and getBottomMargin rely
		// on.
		mContent = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		addView(mContent);
		mProgress = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
		mHint = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
		mHintText = new String[]{context.getString(R.string.xlistview_footer_hint_normal),
				context.getString(R.string.xlistview_footer_hint_ready)};
		// Applies the initial state so that spinner and hint visibility agree from the start.
		setState(STATE_NORMAL);
	}

	/** Texts for the states normal and ready; loading shows the spinner. */
	public void setHintText(String[] texts) {
		mHintText = texts;
		// Re-applies the current state so the new texts show at once; in the loading state they
		// only show after the next change to normal or ready.
		setState(mState);
	}

	public void setState(int state) {
		mState = state;
		mProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		// Loading has no text slot; indexing a two-element array with 2 would throw
		// ArrayIndexOutOfBoundsException.
		if (state != STATE_LOADING) {
			mHint.setText(mHintText[state]);
		}
	}

	public int getState() {
		return mState;
	}

	public void setBottomMargin(int margin) {
		LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
		// Negative pulls clamp to zero, e.g. -15 stores 0, so the content never moves below its
		// resting place.
		lp.bottomMargin = Math.max(0, margin);
		mContent.setLayoutParams(lp);
	}

	/**
	 * Returns the stored, already clamped margin, so it is never negative.
	 */
	public int getBottomMargin() {
		return ((LayoutParams) mContent.getLayoutParams()).bottomMargin;
	}

	/**
	 * Only the inflated content is toggled; the footer LinearLayout itself stays in the list.
	 */
	public void show(boolean show) {
		mContent.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}

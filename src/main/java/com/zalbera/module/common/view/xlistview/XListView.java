/*
 * Gestures are tracked in onTouchEvent. Pulling down at the top grows the header's visible height,
 * and releasing past the header's height starts a refresh. Pushing up at the end grows the
 * footer's bottom margin, and releasing past 50 px starts a load. The list's own scroll listener
 * is this view, so setOnScrollListener only stores the caller's listener, and onScroll supplies
 * the count used to find the end. A refresh or load runs until stopRefresh or stopLoadMore, and
 * the listener hears each header or footer state change.
 */
package com.zalbera.module.common.view.xlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalbera.R;

/**
 * ListView with a pull-to-refresh header (always list position 0) and a load-more footer.
 * A change of the adapter's data ends a running load-more, as stopLoadMore does.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Finger movement is divided by this, so a 90 px drag changes the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private XListViewHeader mHeader;
	private XListViewFooter mFooterView;
	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;
	private ListAdapter mAdapter;
	private float mLastY = -1;
	private int mHeaderHeight;
	/**
	 * Total from the last onScroll, counting header and footer, so the last position is the
	 * footer.
	 */
	private int mTotalItemCount;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mEnableAutoLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			stopLoadMore();
		}
	};

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setOnScrollListener(this);
		mHeaderHeight = context.getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		mHeader = new XListViewHeader(context);
		addHeaderView(mHeader, null, false);
		mFooterView = new XListViewFooter(context);
		addFooterView(mFooterView, null, false);
		setPullLoadEnable(true);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stored: this view stays the ListView's scroll listener and forwards each event, so
		// auto-load and the item count keep working.
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public XListViewHeader getmHeader() {
		return mHeader;
	}

	public XListViewFooter getmFooterView() {
		return mFooterView;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mHeader.setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Changing the setting clears the loading flag without telling the listener, and resets
		// the footer's margin to 0 and its state to STATE_NORMAL.
		mPullLoading = false;
		mFooterView.setBottomMargin(0);
		mFooterView.setState(XListViewFooter.STATE_NORMAL);
		mFooterView.show(enable);
		mFooterView.setOnClickListener(enable ? new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		} : null);
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setRefreshTime(String time) {
		mHeader.setTime(time);
	}

	/** Shows the refresh header and calls onRefresh, as a pull would. */
	public void autoRefresh() {
		if (mEnablePullRefresh && !mPullRefreshing) {
			startRefresh();
			// If startRefresh returned early for lack of a listener, mPullRefreshing is still
			// false and the header stays collapsed.
			mHeader.setVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
		}
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeader.setVisibleHeight(0);
		// The state is set on the header directly, not through setHeaderState, so onStateChange is
		// not called for this reset; stopLoadMore does the same for the footer.
		mHeader.setState(XListViewHeader.STATE_NORMAL);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	private void startRefresh() {
		if (mListener == null) {
			return;
		}
		mPullRefreshing = true;
		setHeaderState(XListViewHeader.STATE_REFRESHING);
		mListener.onRefresh();
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading || mListener == null) {
			return;
		}
		mPullLoading = true;
		setFooterState(XListViewFooter.STATE_LOADING);
		mListener.onLoadMore();
	}

	private void setHeaderState(int state) {
		if (mHeader.getState() != state) {
			mHeader.setState(state);
			if (mListener != null) {
				mListener.onStateChange(true, state);
			}
		}
	}

	private void setFooterState(int state) {
		if (mFooterView.getState() != state) {
			mFooterView.setState(state);
			if (mListener != null) {
				mListener.onStateChange(false, state);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If this view did not see the gesture's ACTION_DOWN, the first event it gets becomes the
		// reference, so that move adds nothing.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive deltaY means the finger moved down; with mHeaderHeight 60, a 126 px
				// pull gives 70 px of header, more than 60, so the header goes to READY.
				float deltaY = (ev.getRawY() - mLastY) / OFFSET_RADIO;
				mLastY = ev.getRawY();
				if (mEnablePullRefresh && getFirstVisiblePosition() == 0
						&& (mHeader.getVisibleHeight() > 0 || deltaY > 0)) {
					mHeader.setVisibleHeight(mHeader.getVisibleHeight() + (int) deltaY);
					if (!mPullRefreshing) {
						setHeaderState(mHeader.getVisibleHeight() > mHeaderHeight
								? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
					}
				} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
						&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
					// Pushing up makes deltaY negative and grows the margin: a 108 px push gives
					// deltaY -60 and a margin of 60, above 50, so the footer goes to READY.
					mFooterView.setBottomMargin(mFooterView.getBottomMargin() - (int) deltaY);
					if (!mPullLoading) {
						setFooterState(mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA
								? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
					}
				}
				break;
			// Any other action, including ACTION_UP and ACTION_CANCEL, ends the gesture: the
			// header snaps to its full height while refreshing or to 0 otherwise, and the footer
			// margin returns to 0.
			default:
				mLastY = -1;
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeader.getVisibleHeight() > mHeaderHeight) {
					startRefresh();
				}
				mHeader.setVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				mFooterView.setBottomMargin(0);
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
		if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onStateChange(boolean isHeader, int state);
	}
}

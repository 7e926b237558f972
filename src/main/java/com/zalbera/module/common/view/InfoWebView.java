/*
 * A WebView that hands vertical drags to its parent once the page is scrolled to its top or bottom
 * edge. On each move, onTouchEvent sets the isScroll flag from the edge checks and from the
 * finger's direction since the down event. It then passes that flag to
 * requestDisallowInterceptTouchEvent, and onInterceptTouchEvent reads the same flag.
 */
package com.zalbera.module.common.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 滑动到顶部或底部时，交由父容器处理触摸事件
 */
public class InfoWebView extends WebView{
	static final String TAG = "InfoWebView";
	public InfoWebView(Context context) {
		super(context);
	}

	public InfoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InfoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * True while this view keeps the gesture. It is reset to true on each down event and to false
	 * on each up event.
	 */
	private boolean isScroll = true;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.i(TAG, "onInterceptTouchEvent是否能滑动："+ isScroll);
		if (!isScroll) {
			return true;
		}
		return false;
	}
	
	PointF downP = new PointF();
	PointF curP = new PointF();
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isScroll = true;
			curP.x = event.getX();
			curP.y = event.getY();
			Log.i(TAG, "onTouchEvent,down滑动："+ isScroll +",getParent:"+getParent());
			requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// The y of the last pointer is compared with the down position in curP, not with the
			// previous move. Example at the top: down at y=300 and a move to 250 gives 50 > 0, so
			// this view keeps scrolling; a move to 350 gives -50, so the parent may intercept.
			float curY = event.getY(event.getPointerCount() - 1);
			if (isBottom()) {
				isScroll = false;
			}
			if (isBottom() && curP.y - curY < 0) {
				isScroll = true;
			}
			// The top checks run after the bottom ones, so when the whole page fits in the view
			// and both are true, the top rule decides.
			if (isTop()) {
				isScroll = false;
			}
			if (isTop() && curP.y - curY > 0) {
				isScroll = true;
			}
			Log.i(TAG, "onTouchEvent,move滑动："+ isScroll +",getParent:"+getParent());
			requestDisallowInterceptTouchEvent(isScroll);
			break;
		case MotionEvent.ACTION_UP:
			isScroll = false;
			Log.i(TAG, "onTouchEvent,up滑动："+ isScroll);
			break;
		default :
			break;
		}
		return super.onTouchEvent(event);
	}
	
	private boolean isBottom() {
		// Content height is unscaled, so it is multiplied by the scale. For example, 1000 × 2 =
		// 2000, and height 800 plus scrollY 1200 also gives 2000; the difference of 0 is under 1,
		// so this counts as the bottom.
		float webcontent = getContentHeight() * getScale();
		float webnow = getHeight() + getScrollY();
		if (webcontent - webnow < 1) {
			return true;
		}
		return false;
	}
	
	private boolean isTop() {
		if (getScrollY() == 0) {
			return true;
		}
		return false;
	}
}

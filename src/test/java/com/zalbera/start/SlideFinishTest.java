/*
 * Sends a right swipe to two screens. The search screen must finish with the base_slide_right_out
 * exit animation. The favourites screen, switched to its second tab, must stay open. swipeRight
 * dispatches down, move and up events straight to the activity.
 */
package com.zalbera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.zalbera.R;
import com.zalbera.module.common.controller.SearchActivity_;
import com.zalbera.module.person.controller.PersonCollectActivity_;

import org.junit.Test;

/** S15: a swipe to the right closes a SlideFinshBaseActivity screen, unless its canSlideFinish() says no. */
public class SlideFinishTest extends StartTestBase {

    @Test
    public void swipeRightClosesUnlessTheScreenSaysNo() {
        Activity search = open(SearchActivity_.class);
        swipeRight(search);
        assertTrue(search.isFinishing());
        assertEquals(R.anim.base_slide_right_out, shadowOf(search).getPendingTransitionExitAnimationResourceId());

        signIn("rider", "ride123");
        Activity favourites = open(PersonCollectActivity_.class);
        ((ViewPager) favourites.findViewById(R.id.viewpager)).setCurrentItem(1);   // on its second tab it pages instead
        swipeRight(favourites);
        assertFalse(favourites.isFinishing());
    }

    private static void swipeRight(Activity a) {
        // For example, on a 480 px wide display the gesture goes down at x 48, moves to 240 and
        // lifts at 384, while y drifts from 300 to 310 over 100 ms, so it is almost purely
        // horizontal.
        int width = a.getResources().getDisplayMetrics().widthPixels;
        long t = SystemClock.uptimeMillis();
        // All three events share downTime t, as MotionEvent expects within one gesture, and the
        // last argument is metaState 0.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width / 10f, 300, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, width / 2f, 305, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, width * 0.8f, 310, 0));
    }
}

/*
 * Lets an activity close on a rightward swipe, detected in dispatchTouchEvent before any child
 * view handles the touch. Subclasses opt out by overriding canSlideFinish.
 */
package com.zalbera.module.common.controller;

import android.view.MotionEvent;

import com.zalbera.R;

import org.androidannotations.annotations.EActivity;

/**
 * 向右滑动关闭界面；子类让 canSlideFinish() 返回 false 时不关闭
 */
@EActivity
public class SlideFinshBaseActivity extends BaseActivity {

    private float downX, downY;

    /**
     * 默认可以滑动关闭
     */
    public boolean canSlideFinish() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Example on a 1080-pixel-wide screen: dx = 300 with vertical drift 100 closes the
                // screen (300 > 270 and 100 < 150), while a drift of 160 does not.
                float dx = ev.getX() - downX;
                float dy = Math.abs(ev.getY() - downY);
                // 横向右滑超过屏宽的四分之一且以横向为主时关闭
                if (dx > getResources().getDisplayMetrics().widthPixels / 4f && dy < dx / 2 && canSlideFinish()) {
                    // Children get CANCEL instead of UP, so lifting the finger does not also
                    // register as a click.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(ev);
                    finish();
                    overridePendingTransition(R.anim.fade_forward, R.anim.base_slide_right_out);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}

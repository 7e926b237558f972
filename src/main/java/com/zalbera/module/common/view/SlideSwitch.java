/*
 * Draws a rounded track coloured by isOpen with a white knob at the matching end. The constructor
 * makes the view its own click listener, so taps toggle through setStateAnimation, and setState's
 * invalidate triggers the redraw.
 */
package com.zalbera.module.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点一下切换并通知 SlideListener；setState 只改状态不通知
 */
public class SlideSwitch extends View implements View.OnClickListener {

    public interface SlideListener {
        void stateChange(SlideSwitch view, boolean isOpen);
    }

    private static final int COLOR_ON = Color.parseColor("#2E7D32");
    private static final int COLOR_OFF = Color.parseColor("#BDBDBD");

    private boolean isOpen;
    private SlideListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    public void setState(boolean isOpen) {
        this.isOpen = isOpen;
        invalidate();
    }

    /**
     * 切到给定状态并通知监听者
     */
    public void setStateAnimation(boolean isOpen) {
        setState(isOpen);
        if (listener != null) listener.stateChange(this, isOpen);
    }

    public boolean getState() {
        return isOpen;
    }

    @Override
    public void onClick(View v) {
        setStateAnimation(!isOpen);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 48 × 26 dp converted to pixels, adjusted by resolveSize to the parent's limits;
        // at density 2.0 that is 96 × 52 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (26 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // A corner radius of half the height turns the track's ends into semicircles.
        float r = h / 2f;
        paint.setColor(isOpen ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob sits one radius from the chosen end and is 3 px smaller, leaving a rim of track
        // colour; for 96 × 52 px, r = 26, the centre x is 26 when off and 70 when on, and the knob
        // radius is 23.
        canvas.drawCircle(isOpen ? w - r : r, r, r - 3, paint);
    }
}

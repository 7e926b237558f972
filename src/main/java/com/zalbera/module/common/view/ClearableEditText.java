/*
 * EditText that shows a clear icon as its right compound drawable while it has focus and text, and
 * empties itself when that icon is tapped. updateClearIcon reruns on every focus change and every
 * text change. Text changes are also passed on to an optional listener.
 */
package com.zalbera.module.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有内容且获得焦点时右侧显示清除图标，点它清空；文字变化时通知 TextChangerListener
 */
public class ClearableEditText extends EditText {

    public interface TextChangerListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    private TextChangerListener listener;
    private Drawable clearDrawable;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sized to the text size, so a 42-pixel font gives a 42×42 icon.
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) getTextSize();
        clearDrawable.setBounds(0, 0, size, size);
        // This listener drives the icon on focus changes; a focus listener set later would replace
        // it.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                updateClearIcon();
            }
        });
        updateClearIcon();
    }

    public void setListener(TextChangerListener listener) {
        this.listener = listener;
    }

    private void updateClearIcon() {
        boolean show = hasFocus() && length() > 0;
        Drawable[] d = getCompoundDrawables();
        // Only the right slot changes; the left, top and bottom drawables are kept.
        setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Counts as a tap on the icon when x lies within the icon's width left of the right
        // padding; any height matches.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            // Clearing fires onTextChanged, which hides the icon and notifies the listener.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        // onTextChanged can run from the TextView constructor before clearDrawable is assigned,
        // hence the null check.
        if (clearDrawable != null) updateClearIcon();
        if (listener != null) listener.onTextChanged(s, start, before, count);
    }
}

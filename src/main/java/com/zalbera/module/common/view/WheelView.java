/*
 * Selection list built from fixed-height TextView rows in a vertical LinearLayout, with offset
 * blank rows added before and after the items, inside a ScrollView sized to exactly 2 × offset + 1
 * rows. Because of those blank rows, scrolling to selectedIndex × itemHeight puts item
 * selectedIndex in the middle row, and onScrollChanged turns the scroll position back into an
 * index. Releasing a touch posts a delayed snap to that row and reports the item to the listener.
 * setOffset has to come before setItems, which builds the blank rows.
 */
package com.zalbera.module.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动的选择器：上下各留 offset 个空行，停下时对齐到最近的一项
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout container;
    private final List<String> items = new ArrayList<String>();
    private int offset = 1;
    private int selectedIndex;
    private int itemHeight;
    private boolean pendingScroll;
    private OnWheelViewListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
        // Row height of 40 dp in pixels, fixed at construction; 120 px at density 3.0.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        container.removeAllViews();
        for (int i = 0; i < offset; i++) container.addView(createItem(""));
        for (String item : items) container.addView(createItem(item));
        for (int i = 0; i < offset; i++) container.addView(createItem(""));
        refreshItems();
    }

    private TextView createItem(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(18);
        tv.setText(text);
        return tv;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced by an exact height; with offset 1 and 120 px rows the view
        // is 360 px tall, whatever the parent asks.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    public void setSeletion(int position) {
        selectedIndex = position;
        pendingScroll = true;
        refreshItems();
        requestLayout();
    }

    /** 布局好后才能滚到 setSeletion 给的位置 */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingScroll) {
            pendingScroll = false;
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    /** 选中的一项为黑色，其余为灰色 */
    private void refreshItems() {
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == selectedIndex + offset ? Color.BLACK : Color.GRAY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Nearest row to the scroll position: t = 170 with 120 px rows gives 1.42, rounded to 1.
        // Indexes outside the list, as during over-scroll at either end, leave the selection as it
        // was.
        int index = Math.round((float) t / itemHeight);
        if (index >= 0 && index < items.size() && index != selectedIndex) {
            selectedIndex = index;
            refreshItems();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // The 300 ms delay lets a fling run on before the snap; the task reads selectedIndex
            // when it runs, not when the finger lifts.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0, selectedIndex * itemHeight);
                    // The size check stops the listener call when the list is empty and
                    // selectedIndex is still 0.
                    if (listener != null && selectedIndex < items.size())
                        listener.onSelected(selectedIndex, items.get(selectedIndex));
                }
            }, 300);
        }
        return result;
    }

    @Override
    public void fling(int velocityY) {
        // Passes on a third of the fling speed, so a flick travels fewer rows.
        super.fling(velocityY / 3);
    }
}

package com.oblefen.weather.home.widget.scrollablelayoutlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical container whose header (first child) scrolls away before the inner scrolling view
 * (given through the helper, for example a RecyclerView with layout_weight 1) takes over; pulling
 * down at the top of the inner view brings the header back. The inner view gets the full height of
 * this layout. Drags that start on the header scroll it directly; drags in the inner view arrive
 * through nested scrolling.
 */
public class ScrollableLayout extends LinearLayout {
    private final ScrollableHelper helper = new ScrollableHelper();
    /** How far the content may scroll up; -1 until updateMaxY, then the first child's height is used. */
    private int maxScroll = -1;
    private float lastY;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    /**
     * Sets the lowest y the header's top may reach, as an offset from its resting place: -h lets h
     * pixels scroll away.
     */
    public void updateMaxY(int y) {
        maxScroll = Math.max(0, -y);
        requestLayout();
    }

    private int maxScroll() {
        return maxScroll >= 0 ? maxScroll : (getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxScroll < 0 && getChildCount() > 0) {
            measureChild(getChildAt(0), widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxScroll(), MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /** Scrolls by dy within 0..max and returns the part of dy that was used. */
    private int scrollWithin(int dy) {
        int to = Math.max(0, Math.min(maxScroll(), getScrollY() + dy));
        int used = to - getScrollY();
        scrollTo(0, to);
        return used;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (axes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (dy > 0 || helper.isTop()) {
            consumed[1] = scrollWithin(dy);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollWithin((int) (lastY - event.getRawY()));
                lastY = event.getRawY();
                return true;
        }
        return super.onTouchEvent(event);
    }
}

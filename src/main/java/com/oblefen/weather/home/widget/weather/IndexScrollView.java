/*
 * Horizontal scroll container that, on each redraw, hands its scroll offset and furthest reachable
 * offset to a TodayView. Nothing is reported until setTodayView has supplied that view.
 */
package com.oblefen.weather.home.widget.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.HorizontalScrollView;

public class IndexScrollView extends HorizontalScrollView {
    private Context context;
    private TodayView todayView;

    public IndexScrollView(Context context) {
        this(context, null);

    }

    public IndexScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int offset = computeHorizontalScrollOffset();
        //获取scrollView滑动到最右边时的位置
        int maxRange = computeHorizontalScrollRange() - getScreenWidth(getContext().getApplicationContext());
        if (todayView != null) {
            todayView.setScrollOffset(offset, maxRange);
        }
    }

    private int getScreenWidth(Context context) {
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        return outMetrics.widthPixels;
    }

    public void setTodayView(TodayView todayView) {
        this.todayView = todayView;
    }
}

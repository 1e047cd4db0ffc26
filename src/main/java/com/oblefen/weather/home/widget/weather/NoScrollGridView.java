/*
 * GridView that lays out every row at full height and intercepts a gesture only when it is
 * released 30 px or more from where it started, letting shorter touches reach its items.
 */
package com.oblefen.weather.home.widget.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NoScrollGridView extends GridView {
    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size lets GridView measure all its rows. The value is
        // shifted right by two because a MeasureSpec keeps its mode in the top two bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    //滑动事件冲突

    private float start_y;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Move events fall through to GridView's own handling; this override decides only on press
        // and release.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取到手指刚刚接触屏幕时的纵坐标
                start_y = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                //手指移动小于30像素时不拦截
                if (Math.abs(ev.getY() - start_y) < 30) {
                    return false;
                }
                // Reached only after a release at least 30 px from the press, and the start is
                // cleared for the next gesture.
                start_y = 0;
                return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

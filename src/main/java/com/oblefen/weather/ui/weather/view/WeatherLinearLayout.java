/*
 * Splits the screen height, minus the navigation bar height, between the first two children after
 * each layout pass: the first child gets 80% and the second 20%, by rewriting their LinearLayout
 * heights.
 */
package com.oblefen.weather.ui.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * 下拉天气页liner
 */
public class WeatherLinearLayout extends LinearLayout {

    public WeatherLinearLayout(Context context) {
        super(context);
    }

    public WeatherLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Needs at least two children and an attached parent; any further children keep their own
        // heights.
        if (this.getChildCount() >= 2 && getParent() != null) {
            BarUtils.isNavBarVisible(ActivityUtils.getTopActivity());
            int hNavBar = BarUtils.getNavBarHeight();
            int hScreen = ScreenUtils.getScreenHeight() - hNavBar;

            // Integer division floors the result: with a 2340 px screen and a 132 px bar, hScreen
            // is 2208, hChild1 is 441 and the first child gets 1767.
            int hChild1 = hScreen * 20 / 100;

            if (hScreen > 0) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getChildAt(0).getLayoutParams();
                lp.height = hScreen - hChild1;
                getChildAt(0).setLayoutParams(lp);

                LinearLayout.LayoutParams child2lp = (LinearLayout.LayoutParams) getChildAt(1).getLayoutParams();
                child2lp.height = hChild1;
                getChildAt(1).setLayoutParams(child2lp);
            }
        }
    }
}

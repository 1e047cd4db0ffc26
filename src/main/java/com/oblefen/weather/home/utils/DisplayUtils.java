package com.oblefen.weather.home.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion helpers.
 */
public class DisplayUtils {

    /** Rounds to the nearest pixel: 10dp at density 3 gives 30. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** [0] is the width and [1] the height of the display, in pixels. */
    public static int[] getDefaultDisplayMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}

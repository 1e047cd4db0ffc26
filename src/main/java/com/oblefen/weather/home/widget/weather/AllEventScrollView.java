/*
 * NestedScrollView with no behavior of its own. Its three constructors match the framework's, so
 * it can be inflated from XML layouts or built in code.
 */
package com.oblefen.weather.home.widget.weather;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class AllEventScrollView extends NestedScrollView {

    public AllEventScrollView(Context context) {
        super(context);
    }
    public AllEventScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AllEventScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}

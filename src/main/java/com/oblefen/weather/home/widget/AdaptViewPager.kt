/*
 * ViewPager whose height follows its tallest attached child rather than the parent's height spec,
 * while width passes through unchanged.
 */
package com.oblefen.weather.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.viewpager.widget.ViewPager

class AdaptViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    // Sizes the pager to the height of its tallest child
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var finalHeight = 0
        for (i in 0 until childCount) {
            val childView: View = getChildAt(i)
            // An UNSPECIFIED height lets each child report its natural height, so children
            // measuring 120 and 300 px give a final height of 300.
            childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val height = childView.measuredHeight
            if (height > finalHeight) {
                finalHeight = height
            }
        }
        // EXACTLY pins the pager to that height; with no attached children it becomes 0.
        val finalHeightSpec = MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, finalHeightSpec)
    }
}

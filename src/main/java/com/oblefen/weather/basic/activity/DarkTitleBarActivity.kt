/*
 * Gives title bar screens light status bar text over half-transparent black, drawn over the
 * content, with a white title bar pushed down by extra top padding.
 */
package com.oblefen.weather.basic.activity

import androidx.constraintlayout.widget.ConstraintLayout
import com.gyf.immersionbar.ImmersionBar
import com.oblefen.weather.R

abstract class DarkTitleBarActivity : TitleBarActivity() {
    override fun configStatusBar() {
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(false).statusBarColor(R.color.transparent_black_50).init()
        // Needs ll_title_bar in the layout; this runs in onCreate right after setContentView.
        val titleBar = findViewById<ConstraintLayout>(R.id.ll_title_bar)
        titleBar.setBackgroundColor(resources.getColor(R.color.white))
        titleBar.setPadding(0, titleBar.paddingTop + resources.getDimensionPixelSize(R.dimen.dp_25), 0, titleBar.paddingBottom)

    }
}

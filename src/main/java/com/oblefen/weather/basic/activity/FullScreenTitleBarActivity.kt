/*
 * Works like DarkTitleBarActivity but sets no status bar color and no title bar background:
 * content draws under the status bar, and the title bar gets dp_25 more top padding, so
 * ll_title_bar must be in the layout.
 */
package com.oblefen.weather.basic.activity

import androidx.constraintlayout.widget.ConstraintLayout
import com.gyf.immersionbar.ImmersionBar
import com.oblefen.weather.R

abstract class FullScreenTitleBarActivity : TitleBarActivity() {
    override fun configStatusBar() {
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(false).init()
        val titleBar = findViewById<ConstraintLayout>(R.id.ll_title_bar)
        titleBar.setPadding(0, titleBar.paddingTop + resources.getDimensionPixelSize(R.dimen.dp_25), 0, titleBar.paddingBottom)
    }
}

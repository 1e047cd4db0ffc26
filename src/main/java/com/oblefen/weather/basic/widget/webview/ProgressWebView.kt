/*
 * Adds a horizontal ProgressBar as a child of the WebView and drives it from a WebChromeClient
 * installed in the constructor, so the bar follows each page load and hides itself when loading
 * ends.
 */
package com.oblefen.weather.basic.widget.webview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

/**
 * X5 WebView with a thin progress bar along its top edge while a page loads.
 */
class ProgressWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * A max of 100 matches the 0 to 100 range of onProgressChanged, so progress is assigned
     * unchanged.
     */
    private val mProgressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }

    init {
        // The height is 3dp converted to pixels and truncated: at density 2.75 it is 8 px.
        addView(mProgressBar, LayoutParams(LayoutParams.MATCH_PARENT, (3 * resources.displayMetrics.density).toInt()))
        setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                mProgressBar.progress = newProgress
                // Any value of 100 or more hides the bar, and the next report below 100 shows it
                // again.
                mProgressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
                super.onProgressChanged(view, newProgress)
            }
        })
    }
}

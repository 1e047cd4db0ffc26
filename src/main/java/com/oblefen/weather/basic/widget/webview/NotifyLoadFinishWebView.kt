/*
 * Installs its own WebChromeClient in the constructor and calls the optional PageLoadListener
 * whenever the reported progress equals 100. If setWebChromeClient is called again on this view,
 * the new client replaces this one and the notification stops.
 */
package com.oblefen.weather.basic.widget.webview

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

/**
 * X5 WebView that tells a listener when a page has finished loading (progress 100), whatever
 * WebViewClient the caller sets.
 */
open class NotifyLoadFinishWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    private var mPageLoadListener: PageLoadListener? = null

    init {
        setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // This fires on every report of 100, not once per page, so the listener must
                // tolerate repeated calls; with a null listener nothing happens.
                if (newProgress == 100) {
                    mPageLoadListener?.onPageLoadFinish()
                }
            }
        })
    }

    fun setOnPageLoadFinishListener(listener: PageLoadListener?) {
        mPageLoadListener = listener
    }

    interface PageLoadListener {
        fun onPageLoadFinish()
    }
}

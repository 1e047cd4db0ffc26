/*
 * Shows a web page in a progress-style WebView under a title bar, taking the URL and the title
 * from intent extras. onContentReady applies the settings and a client first, then sets the title
 * and loads the URL, closing the activity when no URL is given. Every link is loaded in the same
 * view. When no title was passed, the title bar shows the title of the current page.
 */
package com.oblefen.weather.basic.activity

import android.os.Bundle
import android.text.TextUtils
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.oblefen.weather.R
import com.oblefen.weather.basic.widget.webview.ProgressWebView
import kotlinx.android.synthetic.main.activity_web1.*

open class WebActivity1 : DarkTitleBarActivity() {
    override val mLayoutRes: Int = R.layout.activity_web1

    companion object {
        const val WEB_URL = "webUrl"

        const val WEB_TITLE = "webTitle"
    }

    // Settings and the client come before loadWebUrl, so they already cover the first page.
    override fun onContentReady(savedInstanceState: Bundle?) {
        super.onContentReady(savedInstanceState)
        configWebSetting()
        configWebClient()

        setTitleBarTitle(getWebTitle())
        loadWebUrl()
    }

    /**
     * 获取网页url
     */
    protected open fun getContentUrl(): String {
        return intent.extras?.getString(WEB_URL, "") ?: ""
    }

    /**
     * 获取网页标题
     */
    protected open fun getWebTitle(): String {
        return intent.extras?.getString(WEB_TITLE) ?: ""
    }

    /**
     * 参数设置
     */
    private fun configWebSetting() {
         val webSettings = pwv_chrome.settings
        webSettings.setJavaScriptEnabled(true)

        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);


        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);


        // 开启DOM storage API 功能
        webSettings.setDomStorageEnabled(true)
        // 开启 database storage API 功能
        webSettings.setDatabaseEnabled(true)

    }

    private fun configWebClient() {
        pwv_chrome.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // view.title here is the page being left, since the new URL has not loaded yet;
                // for example, tapping a link on page A shows A's title.
                if (TextUtils.isEmpty(getWebTitle())) {
                    setTitleBarTitle(view.title)
                }
                // Any scheme, not only http, is loaded in this view, and returning true keeps the
                // WebView from handling the URL again.
                view.loadUrl(url)
                return true
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // A certificate error cancels that page's load.
                handler?.cancel()
            }
        }
    }

    protected open fun loadWebUrl() {
        if (TextUtils.isEmpty(getContentUrl())) {
            // An empty URL closes the activity instead of loading nothing.
            finish()
        } else {
            pwv_chrome.loadUrl(getContentUrl())
        }
    }

    override fun onDestroy() {
        // Unlike WebActivity, cookies and web storage are left in place here.
        super.onDestroy()
        pwv_chrome.destroy()
    }
}

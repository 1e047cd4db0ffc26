/*
 * Shows a web page in an in-app WebView under a title bar, set up by intent extras for the URL,
 * the title, the status bar color and whether a share icon appears. onContentReady reads those
 * extras, applies the web settings, installs the client that routes links, then loads the URL,
 * closing the activity when none is given. The share icon opens a share dialog that is built on
 * first use. The share SDK receives activity results and is released on destroy. Destroying the
 * activity also clears web databases, cookies and local storage before the WebView itself is
 * destroyed.
 */
package com.oblefen.weather.basic.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.gyf.immersionbar.ImmersionBar
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebStorage
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.UMShareAPI
import com.oblefen.weather.R
import com.oblefen.weather.basic.widget.dialog.ShareDialog
import com.oblefen.weather.basic.widget.webview.NotifyLoadFinishWebView
import kotlinx.android.synthetic.main.activity_web.*

open class WebActivity : DarkTitleBarActivity() {
    override val mLayoutRes: Int = R.layout.activity_web

    // Default for the share icon when the intent carries no ENABLE_SHARE_ICON extra; subclasses
    // may override it.
    protected open val mEnableShareIcon = true

    // Built on first access, with the URL and title read from the intent at that moment.
    private val mShareBoard: ShareDialog by lazy { ShareDialog(this, getContentUrl(), getWebTitle()) }

    companion object {
        const val WEB_URL = "webUrl"

        const val WEB_TITLE = "webTitle"

        /**
         * 标题栏颜色
         */
        const val WEB_TITLE_BAR_COLOR_RESOURCE = "titleBarColor"

        const val ENABLE_SHARE_ICON = "enableShareIcon"
    }

    // Settings and the client are applied before loadWebUrl, so the first page already loads with
    // them and its links are already routed.
    override fun onContentReady(savedInstanceState: Bundle?) {
        super.onContentReady(savedInstanceState)
        initViewData()
        configWebSetting()
        configWebClient()
        loadWebUrl()
    }

    override fun configStatusBar() {
        // The extra is a color resource id; 0, also the default when it is missing, falls back to
        // the base status bar setup.
        val color = intent.getIntExtra(WEB_TITLE_BAR_COLOR_RESOURCE, 0)

        if (color != 0) {
            ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(false)
                .statusBarColor(color)
                .init()

            // The title bar takes the same color, and its top padding grows by dp_25 as room for
            // the status bar, since the window is not fitted to it.
            ll_title_bar.setBackgroundColor(resources.getColor(color))
            ll_title_bar.setPadding(
                0, ll_title_bar.paddingTop + resources.getDimensionPixelSize(R.dimen.dp_25),
                0, ll_title_bar.paddingBottom
            )
        } else {
            super.configStatusBar()
        }
    }

    protected open fun initViewData() {
        setTitleBarTitle(getWebTitle())

        // Missing extras or a missing key fall back to mEnableShareIcon; for example, with no
        // extras and the default true, the icon is shown.
        if (intent.extras?.getBoolean(ENABLE_SHARE_ICON, mEnableShareIcon) ?: mEnableShareIcon) {
            setTitleBarRightDrawable(R.mipmap.ic_home_share)
        }
    }

    /**
     * 获取网页url
     */
    protected open fun getContentUrl(): String {
        // Gives an empty string when there are no extras or no URL key, which loadWebUrl treats as
        // having no page.
        return intent.extras?.getString(WEB_URL, "") ?: ""
    }

    /**
     * 获取网页标题
     */
    protected open fun getWebTitle(): String {
        return intent.extras?.getString(WEB_TITLE) ?: ""
    }

    /**
     * 右键菜单事件
     */
    override fun onTitleBarRightClick() {
        mShareBoard.show()
    }

    /**
     * 参数设置
     */
    protected open fun configWebSetting() {
        val webSettings = wv_chrome.settings


        webSettings.setJavaScriptEnabled(true)


        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)


        // 设置可以访问文件
        webSettings.setAllowFileAccess(true)

        // 开启DOM storage API 功能
        webSettings.setDomStorageEnabled(true)
        // 开启 database storage API 功能
        webSettings.setDatabaseEnabled(true)
        webSettings.setAppCacheEnabled(true)

        webSettings.setAllowFileAccessFromFileURLs(false)
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        webSettings.setAllowContentAccess(true)
    }

    private fun configWebClient() {
        wv_chrome.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Only http and https pages stay in this WebView, loaded here once, so true is
                // returned. Any other scheme goes to the system as an ACTION_VIEW intent, and true
                // is returned only when an activity was started for it.
                if (url.startsWith("https:") || url.startsWith("http:")) {
                    // 使用 WebView 加载网页
                    view.loadUrl(url)
                    return true
                }
                var flag = false
                try {
                    // 使用 try catch 尝试将 URL 转换成 Intent
                    // 非法的 Intent Scheme 会抛出异常导致 App 崩溃
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    flag = true
                } catch (e: ActivityNotFoundException) {
                }

                // False when no activity handles the URL, which leaves the WebView to handle it
                // itself.
                return flag
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Cancelling stops the load of any page whose certificate check fails, with no
                // prompt to the user.
                handler?.cancel()
            }
        }

    }

    protected open fun loadWebUrl() {
        // A missing URL closes the activity at once rather than showing a blank page.
        if (TextUtils.isEmpty(getContentUrl())) {
            finish()
        } else {
            wv_chrome.loadUrl(getContentUrl())
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards results so the share SDK can finish shares that return from another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 窗口销毁时要释放的方法
     */
    private fun dismissDialog() {
        // Reading isShowing builds the lazy dialog if it was never shown.
        if (mShareBoard.isShowing) {
            mShareBoard.dismiss()
        }
    }

    override fun onDestroy() {

        // The dialog is dismissed while its window still exists, before the share SDK is released
        // and the WebView is destroyed.
        dismissDialog()
        UMShareAPI.get(this).release()


        // Runs on every exit, so no cookies or page storage carry over to the next page opened.
        clearWebViewCache()

        wv_chrome.destroy()
        super.onDestroy()
    }

    private fun clearWebViewCache() {
        //（1）清除WebView缓存
        try {
            deleteDatabase("webview.db")
            deleteDatabase("webviewCache.db")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //（2）清除WebView的Cookie
        val manager: CookieManager = CookieManager.getInstance()
        manager.removeSessionCookies(null)
        // Both session and persistent cookies are removed, and flush writes the emptied store to
        // disk.
        manager.removeAllCookies(null)
        manager.flush()

        //（3）清除H5的localStorage数据
        WebStorage.getInstance().deleteAllData()
    }


}

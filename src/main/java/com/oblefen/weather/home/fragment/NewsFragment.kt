/*
 * Shows a web news feed inside a page that the host MainActivity2 reveals or hides by alpha, and
 * hands that activity a snapshot of it. onContentReady sizes the root and hides it, wires the back
 * button, configures the WebView and its client, registers the load-finish listener and then loads
 * the URL. When a page finishes loading, the WebView is drawn into a bitmap that is passed to
 * setNewsCache. While isEnableView is true, tapped links open WebActivity instead of navigating in
 * place; the enable and disable methods flip that flag together with the title bar. On destroy,
 * WebView databases, cookies and storage are wiped.
 */
package com.oblefen.weather.home.fragment

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebStorage
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.oblefen.weather.MainActivity2
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.WebActivity
import com.oblefen.weather.basic.fragment.BasicFragment
import com.oblefen.weather.basic.widget.webview.NotifyLoadFinishWebView
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.core.record.NNLogger
import com.oblefen.weather.home.model.entity.NewsLinkEntity

class NewsFragment : BasicFragment() {

    override fun getMLayoutRes() = R.layout.fragment_news

    /**
     * Decides whether link taps leave the fragment; set false by disableNews during setup and
     * toggled by enableRootView and disenableRootView.
     */
    private var isEnableView = true

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun onContentReady(savedInstanceState: Bundle?) {
        initViewData()
        observeFeedsBack()
        configWebSetting()
        configWebClient()
        observeWebViewLoadFinish()
        loadNews()
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun initViewData() {
        NNLogger.i("newsfragment initViewData")
        //动态设置  个高度
        activity?.run {
            val size = Point()
            // getRealSize includes the system bars, so on a 1080x2340 display the root becomes
            // 2340 px tall rather than the smaller usable height.
            window.windowManager.defaultDisplay.getRealSize(size)
            mRootView?.layoutParams?.height = size.y
        }
        // Starts with the title bar hidden and the page transparent; enableRootView later reveals
        // both.
        enableFeedsTitleBar(false)
        disableNews()
    }

    private fun loadNews() {
        var url = "http://feed.weather.example"
        // A non-empty LocalServerUrl always overrides the default feed address.
        if (NewsLinkEntity.LocalServerUrl.isNotEmpty()) {
            url = NewsLinkEntity.LocalServerUrl
            NNLogger.i("NewsFragment-LocalServerUrl>" + url)
        }
        SimpleLocalCache.instance().getCachedUser()
        NNLogger.i("NewsFragment-最终加载的>$url")

        val feedsWebView = requireView().findViewById<NotifyLoadFinishWebView>(R.id.wv_feeds)
        feedsWebView.loadUrl(url)
    }


    private fun enableFeedsTitleBar(enable: Boolean) {
        if (enable) {
            // Slides the bar from the dp_negative70 offset down to 0 over 200 ms. It is made
            // visible before start so the motion is seen.
            val feedsTitleBarAnim = ObjectAnimator.ofFloat(
                requireView().findViewById<LinearLayout>(R.id.ll_feeds_title_bar),
                "translationY",
                resources.getDimensionPixelSize(R.dimen.dp_negative70) * 1.0f,
                0f
            )
            feedsTitleBarAnim.duration = 200
            requireView().findViewById<LinearLayout>(R.id.ll_feeds_title_bar).visibility = View.VISIBLE
            feedsTitleBarAnim.start()
        } else {
            // The hidden state parks the bar at the same negative offset, so the next show
            // animates from there.
            requireView().findViewById<LinearLayout>(R.id.ll_feeds_title_bar).translationY =
                resources.getDimensionPixelSize(R.dimen.dp_negative70) * 1.0f
            requireView().findViewById<LinearLayout>(R.id.ll_feeds_title_bar).visibility = View.GONE
        }
    }

    private fun configWebSetting() {
        val feedsWebView = requireView().findViewById<NotifyLoadFinishWebView>(R.id.wv_feeds)
        val webSettings = feedsWebView.settings
        //js支持
        webSettings.javaScriptEnabled = true
        //设置webview缓存
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.setAppCacheEnabled(true)
        webSettings.allowFileAccess = false
        webSettings.setAllowFileAccessFromFileURLs(false)
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        webSettings.setAllowContentAccess(true)
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
    }

    private fun configWebClient() {
        val feedsWebView = requireView().findViewById<NotifyLoadFinishWebView>(R.id.wv_feeds)
        feedsWebView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                //true拦截操作，不加载该url false不拦截加载
                if (isEnableView) {
                    openWebViewActivity(url)
                    return true
                } else {
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
            override fun onReceivedSslError(p0: WebView?, handler: SslErrorHandler?, p2: SslError?) {
                // Any certificate error cancels that load, so the page is not shown.
                handler?.cancel()
            }
        }
    }

    private fun openWebViewActivity(url: String) {
        val b = Bundle()
        b.putString(WebActivity.WEB_URL, url)
        b.putString(WebActivity.WEB_TITLE, resources.getString(R.string.today_news))
        b.putInt(WebActivity.WEB_TITLE_BAR_COLOR_RESOURCE, R.color.c168FF6)
        b.putBoolean(WebActivity.ENABLE_SHARE_ICON, false)
        startActivity(WebActivity::class.java, b)
    }

    private fun observeWebViewLoadFinish() {
        requireView().findViewById<NotifyLoadFinishWebView>(R.id.wv_feeds).setOnPageLoadFinishListener(object :
            NotifyLoadFinishWebView.PageLoadListener {
            override fun onPageLoadFinish() {
                this@NewsFragment.setActivityFeedsViewCache()
            }

        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setActivityFeedsViewCache() {
        NNLogger.i(" newsfragment setActivityFeedsViewCache")
        //传递bitmap
        //noinspection ConstantConditions
        this@NewsFragment.activity?.run {
            val v = requireView().findViewById<NotifyLoadFinishWebView>(R.id.wv_feeds)
            var width = v.measuredWidth
            var height = v.measuredHeight
            // Before layout the measured sizes are 0, and createBitmap rejects 0. A 0 width
            // therefore becomes the display width, for example 1080.
            if (width < 1) width = this@NewsFragment.resources.displayMetrics.widthPixels
            if (height < 1) height = this@NewsFragment.resources.displayMetrics.heightPixels
            (this as MainActivity2).setNewsCache(dumpFeedsCache(width, height))
        }

    }

    private fun dumpFeedsCache(width: Int, height: Int): Bitmap {
        // RGB_565 uses 2 bytes per pixel and no alpha. A 1080x2340 snapshot takes about 5 MB.
        val b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val c = Canvas(b)
        val feedsWebView = requireView().findViewById<NotifyLoadFinishWebView>(R.id.wv_feeds)
        feedsWebView.draw(c)
        return b
    }

    /**
     * Restores full opacity and link interception, then animates the title bar in.
     */
    fun enableRootView() {
        isEnableView = true
        NNLogger.i(" newsfragment enableRootView")
        mRootView?.run {
            visibility = View.VISIBLE
            alpha = 1f
        }
        enableFeedsTitleBar(true)
    }

    /**
     * Keeps the root VISIBLE at alpha 0, so it stays laid out and receives layout passes while
     * unseen. Links then load inside the feed itself.
     */
    fun disenableRootView() {
        isEnableView = false
        NNLogger.i(" newsfragment disenableRootView"+mRootView)
        mRootView?.run {
            visibility = View.VISIBLE
            alpha = 0f
        }
        enableFeedsTitleBar(false)
    }

    /**
     * Same end state as disenableRootView; used during initial setup.
     */
    private fun disableNews() {
        isEnableView = false
        NNLogger.i(" newsfragment disableNews"+mRootView)
        mRootView?.run {
            alpha = 0f
        }
        mRootView?.visibility = View.VISIBLE
        enableFeedsTitleBar(false)
    }

    private fun observeFeedsBack() {
        // Hides the title bar, reloads the feed page and then asks MainActivity2 to fold. Inside
        // run, enableFeedsTitleBar and requireView resolve to this fragment.
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@NewsFragment.activity?.run {
                    this as MainActivity2
                    enableFeedsTitleBar(false)
                    val feedsWebView = requireView().findViewById<NotifyLoadFinishWebView>(R.id.wv_feeds)
                    feedsWebView.reload()
                    fold()
                }
            }
        })
    }

    /**
     * Reports whether the feed WebView has history to return to, so callers can check before
     * calling goBack.
     */
    fun feedsCanGoBack(): Boolean {
        return requireView().findViewById<NotifyLoadFinishWebView>(R.id.wv_feeds).canGoBack()
    }

    fun goBack() {
        requireView().findViewById<NotifyLoadFinishWebView>(R.id.wv_feeds).goBack()
    }

    /**
     * 清除webview内置数据库
     */
    private fun clearWebViewCache() {
        // Failures deleting the databases are only printed, so cookie and storage clearing below
        // still runs.
        try {
            context?.deleteDatabase("webview.db")
            context?.deleteDatabase("webviewCache.db")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val cookieManager = CookieManager.getInstance()
        // Null callbacks mean completion is not observed. flush then writes the cleared cookie
        // state to storage.
        cookieManager.removeSessionCookies(null)
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
        val webStorage = WebStorage.getInstance()
        webStorage.deleteAllData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so the wipe happens every time the fragment is destroyed,
        // including on configuration changes.
        clearWebViewCache()
    }

}

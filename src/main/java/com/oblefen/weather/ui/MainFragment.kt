/*
 * Hosts the home screen. It holds a scroll view over a weather backdrop, a top location bar that
 * fades and slides as the content scrolls, a pull-to-refresh layout, and a child HomeFragment in
 * R.id.f_home. onContentReady must run first, because it wires the refresh, load-more and scroll
 * listeners onto the inflated view. A refresh pull is handed to the child HomeFragment; a
 * load-more pull switches MainActivity2 to pager 1 after a short delay. The host calls public
 * setters for location, backdrop, footer bitmap and refresh completion, and most of them look
 * their views up again on each call and ignore any exception. getBackgroundSnapShot builds a share
 * image off the returned value and shows it in a lazily created HomeShareDialog.
 */
package com.oblefen.weather.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.umeng.analytics.MobclickAgent
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.oblefen.weather.MainActivity2
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.BasicActivity
import com.oblefen.weather.basic.fragment.BasicFragment
import com.oblefen.weather.core.record.NNLogger
import com.oblefen.weather.home.HomeFragment
import com.oblefen.weather.home.fragment.WeatherFragment
import com.oblefen.weather.home.widget.dialog.HomeShareDialog
import com.oblefen.weather.home.widget.weather.AllEventScrollView
import com.oblefen.weather.home.widget.weather.WeatherBackgroundProvider
import com.oblefen.weather.home.widget.weather.WeatherTypeProvider
import com.oblefen.weather.ui.weather.utils.GenerateImageUtils
import com.oblefen.weather.ui.weather.view.DynamicWeatherView
import com.oblefen.weather.view.refrensh.B1LevelSmartRefrenshLayout
import com.oblefen.weather.view.refrensh.Home_footer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlin.math.abs

/**
 * Registers itself on pfl_refresh in initViewData as the OnRefreshLoadMoreListener, so onRefresh
 * and onLoadMore below are the two pull handlers.
 */
class MainFragment : BasicFragment(), OnRefreshLoadMoreListener {
    override fun getMLayoutRes(): Int = R.layout.fragment_main

    /**
     * Read once on first use and then reused by the scroll handling, so a later change in screen
     * height is not picked up.
     */
    private val mScreenHeight by lazy {
        ScreenUtils.getScreenHeight()
    }
    var isShowNews = true

    //获取分享窗口
    private val mShareDialog: HomeShareDialog by lazy { HomeShareDialog(activity as BasicActivity) }

    //观察滚动区域的触摸事件
    private fun observeScrollViewTouch() {
        var scrollTo = -1
        var touchY = 0f
        view!!.findViewById<AllEventScrollView>(R.id.nsv_content).setOnTouchListener { v, event ->
            val nowY = v.scrollY
            NNLogger.i("MainActivity->scrollY: $nowY")
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    //获取两个y值的差
                    val dy = event.y - touchY
                    val absDy = abs(dy)
                    //判断屏幕对应的高度
                    scrollTo = mScreenHeight - view!!.findViewById<LinearLayout>(R.id.ll_top_location).height
                    if (dy > 0) {
                        if (absDy > 100 && nowY < scrollTo) {
                            scrollTo = 0
                        } else {
                            scrollTo = -1
                        }
                    } else {
                        if (absDy > 100 && nowY < scrollTo) {
                            scrollTo = scrollTo
                        } else {
                            scrollTo = -1
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (scrollTo != -1) {
                        v.post { (v as NestedScrollView).smoothScrollTo(0, scrollTo) }
                    }
                }
            }
            false
        }
    }

    //观察view视图的滚动事件
    private fun observeScrollViewScrollChange() {
        // Each scroll change recomputes the top bar's alpha and vertical offset from scrollY and
        // copies the same alpha onto the home fragment's background.
        view!!.findViewById<AllEventScrollView>(R.id.nsv_content).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            NNLogger.i("MainActivity->scrollY: $scrollY")
            val nowy = scrollY.toFloat()
            // Alpha grows linearly with scroll. With measuredHeight 1200, scrollY 200 gives
            // 200/1200*1.5 = 0.25 and scrollY 800 gives 1.0. At scrollY 0 the bar and the home
            // background are fully transparent.
            var alpha = nowy / 1f / v.measuredHeight * 1.5f
            view!!.findViewById<LinearLayout>(R.id.ll_top_location).alpha = alpha
            setHomeFragmentAlpha(alpha)
            // The bar slides only within the last bar-height of the first screen. With screen
            // height 2000 and bar height 150, baseHeight is 1850, so translation changes only
            // while scrollY lies between 1850 and 2000.
            val baseHeight: Int = mScreenHeight - view!!.findViewById<LinearLayout>(R.id.ll_top_location).height
            val screenHeight = mScreenHeight
            // Scrolling down inside that band shifts the bar up by the scroll delta; for example,
            // going from 1900 to 1950 moves it up 50 px. Past the screen height the bar is pinned
            // at minus its own height, fully above the top.
            if (scrollY > oldScrollY) {
                if (scrollY in baseHeight..screenHeight) {
                    view!!.findViewById<LinearLayout>(R.id.ll_top_location).translationY =
                        view!!.findViewById<LinearLayout>(R.id.ll_top_location).translationY - (scrollY - oldScrollY)
                } else if (scrollY > mScreenHeight) {
                    view!!.findViewById<LinearLayout>(R.id.ll_top_location).translationY =
                        -view!!.findViewById<LinearLayout>(R.id.ll_top_location).height / 1f
                }
            } else if (scrollY < oldScrollY) {
                // Scrolling up inside the band moves the bar back down by the delta, and above
                // baseHeight it snaps to 0. A fling that skips the band therefore still leaves the
                // bar either fully shown or fully hidden.
                if (scrollY in baseHeight..screenHeight) {
                    view!!.findViewById<LinearLayout>(R.id.ll_top_location).translationY =
                        view!!.findViewById<LinearLayout>(R.id.ll_top_location).translationY + oldScrollY - nowy
                } else if (scrollY < baseHeight) {
                    view!!.findViewById<LinearLayout>(R.id.ll_top_location).translationY =
                        0f
                }
            }
            isShowNews

        })
    }

    /**
     * Looks the child HomeFragment up on every call; if it is missing or has no root background,
     * nothing happens.
     */
    private fun setHomeFragmentAlpha(alpha: Float) {
        (childFragmentManager.findFragmentById(R.id.f_home) as HomeFragment?)?.getRootViewBackground()?.apply {
            this.alpha = alpha
        }
    }

    private fun initViewData() {
        NNLogger.i("main initViewData$mScreenHeight")
        // Dereferences view, so this can only run once the layout is inflated.
        view!!.findViewById<B1LevelSmartRefrenshLayout>(R.id.pfl_refresh).setOnRefreshLoadMoreListener(this)
    }

    /**
     * Setup happens here and not at construction because both steps need the inflated view.
     */
    override fun onContentReady(savedInstanceState: Bundle?) {
        initViewData()
        observeScrollViewScrollChange()
    }

    override fun onPause() {
        super.onPause()
        // Passes the fragment's pause through to the dynamic weather view so it follows the
        // fragment lifecycle, with onResume doing the same for resume.
        view!!.findViewById<DynamicWeatherView>(R.id.dynamicWeather)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        view!!.findViewById<DynamicWeatherView>(R.id.dynamicWeather)?.onResume()
    }

    /**
     * The location icon is shown only for the located city. Any exception, such as a call made
     * before the view exists, is swallowed so the caller is not interrupted.
     */
    fun setCurrentLocation(cityName: String?, isLocationCity: Boolean) {
        try {
            view!!.findViewById<ImageView>(R.id.iv_location_icon).visibility = if (isLocationCity) View.VISIBLE else View.GONE
            view!!.findViewById<TextView>(R.id.tv_current_location).text = cityName
        } catch (e: Exception) {

        }
    }


    //获取背景
    fun getBackground(): Drawable {
        // Draws ll_background into a new screen-sized ARGB_8888 bitmap, so each call allocates
        // width*height*4 bytes, about 8.3 MB at 1080x1920.
        val bitmap = Bitmap.createBitmap(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), Bitmap.Config.ARGB_8888)
        view!!.findViewById<LinearLayout>(R.id.ll_background).draw(Canvas(bitmap))
        return BitmapDrawable(resources, bitmap)
    }

    //首页查看某一页
    fun getCurrentShowWeather(): WeatherFragment? {
        // Returns null when the child HomeFragment is missing or has no current page.
        return (childFragmentManager.findFragmentById(R.id.f_home) as HomeFragment?)?.currentShowWeather
    }

    //完成刷新
    fun completeRefresh() {
        // The host calls this to close the refresh header; failures, including a missing view, are
        // ignored.
        try {
            view!!.findViewById<B1LevelSmartRefrenshLayout>(R.id.pfl_refresh)?.finishRefresh()
        } catch (e: Exception) {

        }
    }

    fun showHomeRequestPrompt(prompt: String) {
        (childFragmentManager.findFragmentById(R.id.f_home) as HomeFragment?)?.showRequestPrompt(prompt)
    }

    fun setBackground(weatherId: Int) {
        // An id of -1 leaves the current backdrop and dynamic weather untouched. Otherwise the old
        // views are removed before adding the new one, so ll_background only ever holds a single
        // backdrop.
        if (weatherId != -1) {
            var background = WeatherBackgroundProvider.provide(activity!!, weatherId)
            var ll_background = view!!.findViewById<LinearLayout>(R.id.ll_background)
            ll_background.removeAllViews()
            ll_background.addView(background)
            WeatherTypeProvider.switchDynamicWeather(activity!!, view!!.findViewById<DynamicWeatherView>(R.id.dynamicWeather), weatherId)
        }
    }

    fun setNewsCache(viewCache: Bitmap) {
        try {
            // The cast requires the layout's refresh footer to be a Home_footer; if it is not, or
            // the view is gone, the bitmap is dropped.
            var refreshFooter = view!!.findViewById<B1LevelSmartRefrenshLayout>(R.id.pfl_refresh).refreshFooter as Home_footer
            refreshFooter.setImageBitmap(viewCache)
        } catch (e: Exception) {

        }
    }

    fun fold() {
        // Scrolling to the top also fires the scroll listener, which resets the bar's alpha to 0
        // and its translation to 0.
        view!!.findViewById<AllEventScrollView>(R.id.nsv_content).smoothScrollTo(0, 0)
    }

    /**
     * Calls startB1Level(true) on the footer and, 200 ms later, switches the activity to pager 1.
     * It then closes both the load-more and refresh states, calls startB1Level(false) and records
     * the Home_NewsList event. The cast requires the host activity to be MainActivity2.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        var refreshFooter = view!!.findViewById<B1LevelSmartRefrenshLayout>(R.id.pfl_refresh).refreshFooter as Home_footer
        refreshFooter.startB1Level(true)
        view!!.findViewById<B1LevelSmartRefrenshLayout>(R.id.pfl_refresh).postDelayed({
            // Nothing is left to reset once the user has left the screen.
            if (view == null) return@postDelayed
            (activity as MainActivity2).switchPager(1)
            view!!.findViewById<B1LevelSmartRefrenshLayout>(R.id.pfl_refresh).finishLoadMore()//传入false表示加载失败
            view!!.findViewById<B1LevelSmartRefrenshLayout>(R.id.pfl_refresh).finishRefresh()//传入false表示加载失败
            refreshFooter.startB1Level(false)

            MobclickAgent.onEvent(context, "Home_NewsList")
        }, 200)
    }

    /**
     * The refresh itself is handed to the child HomeFragment; the header is closed separately
     * through completeRefresh.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        (childFragmentManager.findFragmentById(R.id.f_home) as HomeFragment?)?.refresh()
    }

    /**
     * Always returns null, because the composed bitmap reaches the user only through mShareDialog.
     * The cast on the first line throws if no HomeFragment is attached at f_home.
     */
    @SuppressLint("CheckResult")
    fun getBackgroundSnapShot(): Bitmap? {
        val homeFragment = childFragmentManager.findFragmentById(R.id.f_home) as HomeFragment
        homeFragment.hintTopIcon()
        // Reads the dynamic weather view's mybitmap on an io thread and hands it to the main
        // thread, where all the view work below runs.
        Observable.create<Bitmap> {
            val dynamicWeatherView = view!!.findViewById<DynamicWeatherView>(R.id.dynamicWeather)
            it.onNext(dynamicWeatherView.mybitmap)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    try {
                        // The dynamic frame is shown in iv_cache before main_root_layout is
                        // captured, so the capture includes the current weather image. iv_cache is
                        // hidden again once the footer is built.
                        view!!.findViewById<ImageView>(R.id.iv_cache).setImageBitmap(it)
                        view!!.findViewById<ImageView>(R.id.iv_cache).visibility = View.VISIBLE
                        val mainHomeRootView = GenerateImageUtils.createImage(view!!.findViewById(R.id.main_root_layout) as ConstraintLayout)

                        var viewPagerWeatherChart: Bitmap? = null
                        // The 24-hour forecast chart is optional: any failure leaves it null and
                        // the rest of the image is still built.
                        try {
                            val forecast24View = homeFragment.currentShowWeather?.getWeatherForecastFragment()?.getForecast_24_View()
                            viewPagerWeatherChart = GenerateImageUtils.createImage(forecast24View)
                        } catch (e: Exception) {

                        }

                        val shareCodeview = View.inflate(context, R.layout.share_code, null)
                        // The QR code is 65 dp square and sits in a footer rendered at full screen
                        // width and 120 dp tall.
                        val codeWidth = SizeUtils.dp2px(65f)
                        val codeHeight = SizeUtils.dp2px(65f)
                        val qrBitmap = CodeUtils.createImage("https://a.app.qq.com/o/simple.jsp?pkgname=com.oblefen.weather", codeWidth, codeHeight, null)
                        shareCodeview.findViewById<ImageView>(R.id.iv_code).setImageBitmap(qrBitmap)
                        val shareBootomView = GenerateImageUtils.createHintImage(shareCodeview, ScreenUtils.getScreenWidth(), SizeUtils.dp2px(120f))
                        view!!.findViewById<ImageView>(R.id.iv_cache).visibility = View.GONE
                        // Joins the main capture, the optional chart and the footer into the
                        // single bitmap this step emits.
                        GenerateImageUtils.addBitmap(mainHomeRootView, viewPagerWeatherChart, shareBootomView)
                    } catch (e: Exception) {
                        null
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Bitmap?> {
                    override fun accept(bitmap: Bitmap?) {
                        // Only a non-null bitmap opens the dialog. Errors go to the second
                        // consumer, which only prints the message.
                        if (bitmap != null) {
                            mShareDialog.setData(bitmap)
                            mShareDialog.show()
                        }
                    }

                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        print(t.localizedMessage)
                    }

                })
        return null
    }

    fun getDynamicWeather(): DynamicWeatherView? {
        // Uses view!!, so calling this without an inflated view throws instead of returning null.
        return view!!.findViewById<DynamicWeatherView>(R.id.dynamicWeather)
    }

    fun openMineDrawer() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs while the view is still there. Any failure here is swallowed so destruction
        // continues.
        try {
            // Forwards the view teardown to the dynamic weather view through its onDestroy.
            view!!.findViewById<DynamicWeatherView>(R.id.dynamicWeather).onDestroy()
        } catch (e: Exception) {

        }
    }
}

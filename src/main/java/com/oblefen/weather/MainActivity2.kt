/*
 * Hosts the app's four main pages in a view pager driven by a bottom tab bar: weather, hot news,
 * short video and mine. initView builds matching lists of tab entries and fragments, so a tab
 * position is also a page index. Selecting a tab moves the pager and pauses or resumes the weather
 * animation in the weather page. Other screens reach that page through forwarding methods that go
 * via mainFragment. The back key exits only on a second press within two seconds of the first.
 */
package com.oblefen.weather

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.blankj.utilcode.util.ActivityUtils
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.yilan.sdk.ui.little.YLLittleVideoFragment
import com.oblefen.weather.basic.activity.BasicActivity
import com.oblefen.weather.core.WeatherApp
import com.oblefen.weather.home.fragment.MineFragment
import com.oblefen.weather.home.fragment.WeatherFragment
import com.oblefen.weather.ui.MainFragment
import com.oblefen.weather.ui.hot.HotNewsFragment
import com.oblefen.weather.view.tablayout.HomeCustomTabEntity
import kotlinx.android.synthetic.main.activity_main2.*
import kotlin.system.exitProcess

class MainActivity2 : BasicActivity() {

    override val mLayoutRes: Int
        get() = R.layout.activity_main2

    /**
     * Set in initView, which runs from onCreate, and read afresh by every forwarder below.
     */
    var mainFragment: MainFragment? = null

    override fun configStatusBar() {
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(false).init()
    }

    override fun onContentReady(savedInstanceState: Bundle?) {
        // Runs after BasicActivity.onCreate has set the layout, so the synthetic tab_layout and
        // viewpager exist when initView uses them.
        YLLittleVideoFragment.preloadVideo()
        initView()
    }

    private fun initView() {
        // The order here must match the fragment list below: a tab position is used both as the
        // pager index and as the index into tabEntitys for the analytics event.
        val tabEntitys = ArrayList<CustomTabEntity>()
        tabEntitys.add(HomeCustomTabEntity(getString(R.string.tianqi), R.mipmap.tianqi_2, R.mipmap.tianqi_1))
        tabEntitys.add(HomeCustomTabEntity(getString(R.string.redian), R.mipmap.redian_2, R.mipmap.redian_1))
        tabEntitys.add(HomeCustomTabEntity(getString(R.string.shipin), R.mipmap.shipin_2, R.mipmap.shipin_1))
        tabEntitys.add(HomeCustomTabEntity(getString(R.string.wode), R.mipmap.wode_2, R.mipmap.wode_1))
        val list = ArrayList<Fragment>()
        // Kept so the forwarding methods below can reach the weather page. While it is null they
        // do nothing. After a restore the pager shows the restored page, so that one is kept.
        mainFragment = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager}:0") as? MainFragment ?: MainFragment()
        list.add(mainFragment!!)
        list.add(HotNewsFragment())
        list.add(YLLittleVideoFragment.newInstance())
        list.add(MineFragment())
        tab_layout.setTabData(tabEntitys)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewpager.setCurrentItem(position)
                // the weather animation only runs while the weather tab is shown
                if (position == 0) {
                    mainFragment?.getDynamicWeather()?.onResume()
                } else {
                    mainFragment?.getDynamicWeather()?.onPause()
                }
                try {
                    // Any analytics failure is swallowed so it cannot stop a tab switch.
                    MobclickAgent.onEvent(this@MainActivity2, "Navigation_Toolbar", tabEntitys[position].tabTitle)
                } catch (e: Exception) {
                }

            }

            override fun onTabReselect(position: Int) {

            }
        })
        // With four pages, a limit of 4 keeps every page alive as the user switches tabs.
        viewpager.setOffscreenPageLimit(4)
        viewpager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // FragmentPagerAdapter calls this only when no fragment with the page's tag is already
            // in the manager, so after a restore pages 1 to 3 come from the manager and the new
            // ones in list go unused.
            override fun getItem(position: Int): Fragment {
                return list[position]
            }


            override fun getCount(): Int {
                return list.size
            }
        }
    }

    /**
     * Moves both the tab bar and the pager so they agree; tab must be 0 to 3.
     */
    public fun switchPager(tab: Int) {
        tab_layout.currentTab = tab
        viewpager.currentItem = tab
    }


    fun initDrawer(toolbar: Toolbar?) {

    }

    /**
     * Back is handled on key-up: the first press shows a toast and is consumed by returning true,
     * and a second press within the window exits.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (doubleBackPressToExit())
                return exit(keyCode, event)
            else
                return true
        } else {
            return super.onKeyUp(keyCode, event)
        }
    }

    private fun exit(keyCode: Int, event: KeyEvent?): Boolean {
        try {
            // If application is not a WeatherApp the cast throws, and the catch below falls back
            // to default key handling.
            val app = application as WeatherApp
            // the LinJiang channel kills the process instead of finishing all activities
            if (app.getChannel() != "LinJiang") {
                ActivityUtils.finishAllActivities()
                exitProcess(0)
            } else {
                android.os.Process.killProcess(android.os.Process.myPid())
            }
            return true
        } catch (e: Exception) {
            return super.onKeyUp(keyCode, event)
        }
    }

    /**
     * The window runs from the press that showed the toast. With mLastPressTime 0, a press at
     * 10000 ms toasts and stores 10000; one at 11500 (1500 ≤ 2000) returns true, while one at
     * 12500 would toast again and restart the window. Since the field starts at 0, the first press
     * always toasts.
     */
    private fun doubleBackPressToExit(): Boolean {
        var pressToExit = false
        val currentPressTime = System.currentTimeMillis()
        if (currentPressTime - mLastPressTime > 2000) {
            pressToExit = false
            mLastPressTime = currentPressTime
            toast(R.string.key_press_again_to_exit)
        } else {
            pressToExit = true
        }
        return pressToExit
    }

    private var mLastPressTime: Long = 0

    /**
     * The forwarders below do nothing, or return null, while mainFragment is null.
     */
    fun setCurrentLocation(cityName: String?, locationCity: Boolean) {
        mainFragment?.setCurrentLocation(cityName, locationCity)
    }


    fun getBackground(): Drawable {
        // Unlike the others, !! throws NullPointerException when mainFragment or its background is
        // null.
        return mainFragment?.getBackground()!!
    }

    fun getCurrentShowWeather(): WeatherFragment? {
        return mainFragment?.getCurrentShowWeather()
    }

    fun completeRefresh() {
        mainFragment?.completeRefresh()
    }

    fun showHomeRequestPrompt(prompt: String) {
        mainFragment?.showHomeRequestPrompt(prompt)
    }

    fun setBackground(weatherId: Int) {
        mainFragment?.setBackground(weatherId)
    }

    fun setNewsCache(viewCache: Bitmap) {
        mainFragment?.setNewsCache(viewCache);
    }

    fun fold() {
        mainFragment?.fold()
    }

    fun openMineDrawer() {
        mainFragment?.openMineDrawer()
    }

    fun getBackgroundSnapshot(): Bitmap? {
        return mainFragment?.getBackgroundSnapShot()
    }

    fun getBottomView(): View {
        return tab_layout
    }
}

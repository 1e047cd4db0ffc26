/*
 * Tests MainActivity2 as a whole: the four bottom tabs, exiting with the back key, a recreated
 * activity, the weather tab's city pages with pull-to-refresh, and the animated background chosen
 * by weather id. Every test first caches cities with HomeRig.cities, then waits in HomeRig.main
 * until the page showing has loaded. Private state of the dynamic weather view, namely whether it
 * is running and its current scene type, is read by reflection. setBackground is called directly
 * to walk through the weather ids. Exiting is observed by putting in a SecurityManager that
 * intercepts System.exit.
 */
package com.oblefen.weather.home

import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import com.oblefen.weather.R
import com.oblefen.weather.StandIn
import com.oblefen.weather.home.HomeRig.BEIJING
import com.oblefen.weather.home.HomeRig.GUANGZHOU
import com.oblefen.weather.home.HomeRig.SHANGHAI
import com.oblefen.weather.entrance.model.entity.HotCityResponse.CityEntity
import com.oblefen.weather.home.fragment.MineFragment
import com.oblefen.weather.home.widget.weather.WeatherBackgroundProvider
import com.oblefen.weather.ui.hot.HotNewsFragment
import com.oblefen.weather.ui.weather.dynamic.RainType
import com.oblefen.weather.ui.weather.dynamic.SunnyType
import com.oblefen.weather.ui.weather.view.DynamicWeatherView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.security.Permission

/** MainActivity2 with its tabs, and the weather tab's pages, refresh and background. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() = HomeRig.setUp()

    /**
     * The animated weather view that the assertions on running state and scene type inspect.
     */
    private fun dynamic(activity: android.app.Activity) = activity.findViewById<DynamicWeatherView>(R.id.dynamicWeather)
    /**
     * Reads a private field by reflection, so the test can check state that the views do not
     * expose.
     */
    private fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    @Test
    fun tabsSwitchPagesAndPauseTheAnimationAndBackTwiceExits() {
        HomeRig.cities(BEIJING)
        val activity = HomeRig.main()
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        // The tab layout's first child is the container holding one view per tab.
        val tabs = (activity.findViewById<CommonTabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup)
        assertEquals(4, tabs.childCount)
        tabs.getChildAt(3).performClick()
        assertEquals(3, pager.currentItem)
        assertTrue((pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(3) is MineFragment)
        // Leaving the weather tab stops the animation; coming back to tab 0 starts it again.
        assertEquals(false, field(dynamic(activity), "running"))
        tabs.getChildAt(1).performClick()
        assertTrue((pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(pager.currentItem) is HotNewsFragment)
        tabs.getChildAt(0).performClick()
        assertEquals(0, pager.currentItem)
        assertEquals(true, field(dynamic(activity), "running"))

        // The first back press is consumed and only shows the press-again toast; the activity does
        // not finish.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        var exitStatus: Int? = null
        // checkExit records the status and throws, so System.exit cannot end the JVM. The empty
        // checkPermission lets every other check pass while this manager is in place.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) { exitStatus = status; throw SecurityException("exit") }
        })
        try {
            activity.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        } finally {
            // Removes the manager again, so later tests run without it.
            System.setSecurityManager(null)
        }
        assertEquals(0, exitStatus) // the process exits
    }

    @Test
    fun aRecreatedScreenForwardsToTheWeatherPageItShows() {
        HomeRig.cities(BEIJING)
        val controller = HomeRig.mainController()
        // Destroys the activity and builds it again, which checks that the weather page fragment
        // is attached again after the rebuild.
        controller.recreate()
        val activity = controller.get()
        assertTrue(activity.mainFragment!!.isAdded)
        // Weather id 4 must still reach the page's animated view after the rebuild, and it gives
        // the rain scene.
        activity.setBackground(4)
        assertTrue(field(dynamic(activity), "type") is RainType)
    }

    @Test
    fun onePagePerCachedCityWithTheCityNameOfThePageShowing() {
        HomeRig.cities(BEIJING, SHANGHAI, GUANGZHOU)
        val activity = HomeRig.main()
        val pager = activity.findViewById<ViewPager>(R.id.vp_city_weather)
        assertEquals(3, pager.adapter!!.count)
        val name = activity.findViewById<TextView>(R.id.tv_current_position)
        assertEquals("北京市", name.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_location_icon1).visibility)
        // Setting the page directly fires the page-change handling, which updates the header name
        // and hides the location icon for a non-location city.
        pager.currentItem = 2
        assertEquals("广州", name.text.toString())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.iv_location_icon1).visibility)
        // The third page may still be loading when it is selected, so the test waits for its data
        // first.
        assertTrue(StandIn.waitFor { HomeRig.loaded(activity.getCurrentShowWeather()) })
        assertEquals("雷阵雨", activity.getCurrentShowWeather()!!.requireView().findViewById<TextView>(R.id.tv_weather).text.toString())
    }

    @Test
    fun pullDownReloadsTheCityShowing() {
        HomeRig.cities(BEIJING)
        val activity = HomeRig.main()
        val page = activity.getCurrentShowWeather()!!.requireView()
        // Clearing the weather text and the temperature row means the next assertions can only
        // pass after a real reload.
        page.findViewById<TextView>(R.id.tv_weather).text = ""
        page.findViewById<LinearLayout>(R.id.ll_temperature_current).removeAllViews()
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.pfl_refresh)
        // autoRefresh returns true only if a refresh actually started.
        assertTrue(refresh.autoRefresh())
        assertTrue(StandIn.waitFor(8000) { page.findViewById<TextView>(R.id.tv_weather).text.toString() == "晴" })
        // The layout returns to the None state once the reload has finished.
        assertTrue(StandIn.waitFor { refresh.state == RefreshState.None })
        assertTrue(page.findViewById<LinearLayout>(R.id.ll_temperature_current).childCount > 0)
    }

    @Test
    fun backgroundAndAnimationFollowTheWeatherId() {
        HomeRig.cities(CityEntity(1020101, "上海", "", true))
        val activity = HomeRig.main()
        val background = activity.findViewById<LinearLayout>(R.id.ll_background)
        // Shanghai's page has weather id 4: the background matches the provider's output for 4,
        // and the scene is the same RainType that setBackground(4) gives.
        val expected = WeatherBackgroundProvider.provide(activity, 4)!!.background as ColorDrawable
        assertEquals(1, background.childCount)
        assertEquals(expected.color, (background.getChildAt(0).background as ColorDrawable).color)
        assertTrue(field(dynamic(activity), "type") is RainType)

        // Maps ids 0 to 9 to the class name of the scene, adding "+cloud" for a sunny scene with
        // clouds. For example, id 1 gives SunnyType+cloud, while ids 7 and 9 give plain SunnyType.
        val scenes = (0..9).map { id ->
            activity.setBackground(id)
            val type = field(dynamic(activity), "type")!!
            type.javaClass.simpleName + if (type is SunnyType && field(type, "cloud") == true) "+cloud" else ""
        }
        assertEquals(listOf("SunnyType", "SunnyType+cloud", "OvercastType", "HazeType", "RainType", "SnowType", "FogType",
            "SunnyType", "SandstormType", "SunnyType"), scenes)
    }
}

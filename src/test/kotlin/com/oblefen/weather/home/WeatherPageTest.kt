/*
 * Drives one city's weather page against HomeRig's server and compares what the page draws with
 * the server's own JSON, which it reads through HomeRig.home. Each page test sets the chosen
 * cities with HomeRig.cities before starting the activity with HomeRig.main, then takes the view
 * of the currently shown weather fragment. Values that arrive after the first draw are polled with
 * StandIn.waitFor instead of being read at once. These include the two-hour prompt, the tips, the
 * second city's temperature and the life-service grid. The last test checks AirEntity's AQI bands
 * directly, without any page.
 */
package com.oblefen.weather.home

import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.oblefen.weather.R
import com.oblefen.weather.StandIn
import com.oblefen.weather.basic.activity.WebActivity
import com.oblefen.weather.core.advertisement.LocationService
import com.oblefen.weather.core.config.DomainConfig
import com.oblefen.weather.core.widget.DesktopWidget
import com.oblefen.weather.entrance.model.entity.HotCityResponse.CityEntity
import com.oblefen.weather.home.HomeRig.BEIJING
import com.oblefen.weather.home.HomeRig.GUANGZHOU
import com.oblefen.weather.home.HomeRig.SHANGHAI
import com.oblefen.weather.home.HomeRig.app
import com.oblefen.weather.home.HomeRig.cache
import com.oblefen.weather.home.model.entity.HomeResponse.TodayEntity.AirEntity
import com.sunfusheng.marqueeview.MarqueeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One city's weather page (WeatherFragment) against the stand-in server, and the rules it draws with. */
@RunWith(RobolectricTestRunner::class)
class WeatherPageTest {
    @Before
    fun setUp() = HomeRig.setUp()

    /**
     * Reads a TextView's text by id as a String so it can go straight into assertEquals. A missing
     * id fails with a null pointer.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The digit images a temperature is drawn with, as the resource names of the images. */
    private fun glyphs(row: LinearLayout) = row.children.map {
        // Robolectric's shadow drawable records the resource id it was built from. Turning that id
        // into its entry name gives strings like ic_number_5_large that the assertion can compare.
        // Every child of the row must be an ImageView or the cast fails.
        app.resources.getResourceEntryName(shadowOf((it as ImageView).drawable).createdFromResId)
    }.toList()

    @Test
    fun pageShowsTheServersWeatherAndCachesWidgetDataAndTheCityLabel() {
        // With two cities, the page shown first is BEIJING's, and SHANGHAI only fills its slot in
        // the cached city list later.
        HomeRig.cities(BEIJING, SHANGHAI)
        val activity = HomeRig.main()
        val page = activity.getCurrentShowWeather()!!.requireView()
        val today = HomeRig.home(1010101).getAsJsonObject("today")
        val t = today.getAsJsonObject("temperature")
        // Expected values come from the server's JSON for the shown city, so the test hard-codes
        // no temperature. The destructuring takes the strings in the order now, min, max.
        val (now, min, max) = listOf("now", "min", "max").map { t.get(it).asString }
        val air = today.getAsJsonObject("air")

        assertEquals("晴", page.text(R.id.tv_weather))
        // Each character of the current temperature maps to one digit image, and a minus sign maps
        // to ic_number_link_large. A degree image always ends the row. For example, "-3" expects
        // ic_number_link_large, ic_number_3_large, ic_degree_large.
        assertEquals(now.map { if (it == '-') "ic_number_link_large" else "ic_number_${it}_large" } + "ic_degree_large",
            glyphs(page.findViewById(R.id.ll_temperature_current)))
        assertEquals("$min°/$max°", page.text(R.id.tv_temperature))
        assertEquals("空气优:46", page.text(R.id.tv_air_quality))
        assertEquals("1016 hPa", page.text(R.id.tv_air_pressure))
        assertEquals("28%", page.text(R.id.tv_humidity_percent))
        assertEquals("西北风3级", page.text(R.id.tv_feng))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_disaster_warning).visibility)
        assertEquals(listOf("大风蓝色预警"), page.findViewById<MarqueeView>(R.id.mv_weather_alarm).messages.map { it.toString() })
        // The future prompt and the tips are set after the page first draws, so both are waited
        // for before either is checked.
        StandIn.waitFor { page.text(R.id.tv_prompt_future).isNotEmpty() && page.findViewById<View>(R.id.tv_tips).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.no_rain_of_next_2_hour), page.text(R.id.tv_prompt_future))
        assertEquals("今天风力较大，外出注意防风防沙", page.text(R.id.tv_tips))

        // Showing the first city caches widget data built from today's image, the weather text,
        // the current temperature, the air-quality text and the city name, in that order.
        assertEquals(DesktopWidget.WidgetWeatherData(today.get("img").asString, "晴", now, "空气优", "北京市"),
            cache.cachedWidgetWeatherData)
        // The second entry's temperature is filled only when that city's data loads, so index 1 is
        // waited for. Both entries are then compared in "min~max℃" form.
        StandIn.waitFor { cache.cachedChooseCitys[1].temperature.isNotEmpty() }
        val shanghai = HomeRig.home(1020101).getAsJsonObject("today").getAsJsonObject("temperature")
        assertEquals(listOf("$min~$max℃", "${shanghai.get("min").asString}~${shanghai.get("max").asString}℃"),
            cache.cachedChooseCitys.map { it.temperature })
    }

    @Test
    fun rainComingIsPromptedAndAnUnknownAreaShowsTheFailurePrompt() {
        // The second city has an area id with no data on the server, so its page must show the
        // failure prompt.
        HomeRig.cities(SHANGHAI, CityEntity(9990101, "无此城"))
        val activity = HomeRig.main()
        val page = activity.getCurrentShowWeather()!!.requireView()
        StandIn.waitFor { page.text(R.id.tv_prompt_future).isNotEmpty() }
        assertEquals(app.getString(R.string.has_rain_of_next_2_hour), page.text(R.id.tv_prompt_future))

        // Moving the pager to index 1 loads the unknown area. Its failure text is read from the
        // activity's tv_prompt, not from a page view.
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp_city_weather).currentItem = 1
        StandIn.waitFor { activity.findViewById<TextView>(R.id.tv_prompt).text.isNotEmpty() }
        assertEquals(app.getString(R.string.request_failed), activity.findViewById<TextView>(R.id.tv_prompt).text.toString())
    }

    @Test
    fun lifeServicesAreAskedForThePagesOwnCity() {
        // districtCode is a static field, so reflection sets it with a null receiver. The finally
        // block puts it back to 0 so later tests don't run with the changed location.
        val located = LocationService::class.java.getDeclaredField("districtCode").apply { isAccessible = true }
        located.setInt(null, 9990101) // located in an area the server doesn't serve
        try {
            HomeRig.cities(SHANGHAI)
            val page = HomeRig.main().getCurrentShowWeather()!!.requireView()
            // The grid must still reach four items although the located area is unknown, which
            // shows the request uses the page's own city. The adapter can be null until it loads,
            // and that counts as 0.
            assertTrue(StandIn.waitFor { (page.findViewById<GridView>(R.id.gv_life_service).adapter?.count ?: 0) == 4 })
        } finally {
            located.setInt(null, 0)
        }
    }

    @Test
    fun tappingAnAlarmOpensItsPageWithTheLevelColour() {
        HomeRig.cities(GUANGZHOU)
        val activity = HomeRig.main()
        // GUANGZHOU's data carries two alarms, and the marquee lists them in the server's order.
        val marquee = activity.getCurrentShowWeather()!!.requireView().findViewById<MarqueeView>(R.id.mv_weather_alarm)
        assertEquals(listOf("雷电黄色预警", "暴雨蓝色预警"), marquee.messages.map { it.toString() })
        // Clicking child 1, the second alarm, must start WebActivity. The URL built from index 1
        // and the city's area id is passed in "webUrl". The colour resource for that alarm's level
        // is passed in "titleBarColor".
        marquee.getChildAt(1).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        assertEquals(DomainConfig.getHomeWeatherAlarmUrl(1, 1050101), intent.getStringExtra("webUrl"))
        assertEquals(R.color.c4A6CE2, intent.getIntExtra("titleBarColor", 0))
        // Starting WebActivity from the captured intent checks that it titles itself with the city
        // name.
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("广州", web.findViewById<TextView>(R.id.tv_title_bar).text.toString())
    }

    @Test
    fun aqiBandsGiveTheTextColourAndIcon() {
        // Each AQI is paired with its band 1 to 5, sampled at both edges of every band. For
        // example, 50 is band 1 and 51 is band 2, so an off-by-one boundary fails.
        val bands = listOf(0 to 1, 50 to 1, 51 to 2, 100 to 2, 101 to 3, 200 to 3, 201 to 4, 300 to 4, 301 to 5, 500 to 5)
        val colours = listOf(R.color.c94CD5A, R.color.cFFD347, R.color.cFF9840, R.color.cFF6665, R.color.cD24A49)
        val icons = listOf(R.mipmap.ic_air_1, R.mipmap.ic_air_2, R.mipmap.ic_air_3, R.mipmap.ic_air_4, R.mipmap.ic_air_5)
        val texts = listOf("优", "良", "轻度污染", "中度污染", "重度污染")
        for ((aqi, band) in bands) {
            // Only the aqi argument varies; the other numbers are zero.
            val air = AirEntity(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, aqi, "")
            // band - 1 indexes the three parallel lists. The message names the AQI, so a failure
            // shows which value broke.
            assertEquals("aqi $aqi", listOf(texts[band - 1], colours[band - 1], icons[band - 1]),
                listOf(air.getQuality(), air.getAirTextColorRes(), air.getAirIconRes()))
        }
    }
}

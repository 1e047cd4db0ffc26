/*
 * Covers the screens a weather page opens: the minute-by-minute rain chart, the air quality
 * ranking with its paged list, and the fifteen-day detail. The rain and air tests start on the
 * main screen, tap a view on the page and build the activity from the intent that was started. The
 * expected values come from the server's own JSON, which is read directly through HomeRig.get.
 * Other tests build a screen from crafted data: a rain entry with a chosen update time, a
 * fifteen-day list passed through a Parcel, and empty pollutant values passed to a private method.
 * The last test reads the drawn text of the AQI scale from the canvas shadow.
 */
package com.oblefen.weather.home

import android.content.Intent
import android.graphics.Canvas
import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.google.gson.Gson
import com.oblefen.weather.R
import com.oblefen.weather.StandIn
import com.oblefen.weather.entrance.model.entity.HotCityResponse.CityEntity
import com.oblefen.weather.home.HomeRig.app
import com.oblefen.weather.home.activity.RainDetailActivity
import com.oblefen.weather.home.activity.WeatherDetailActivity
import com.oblefen.weather.home.activity.WeatherQuatityActivity
import com.oblefen.weather.home.model.entity.AirQualityRankEntity
import com.oblefen.weather.home.model.entity.HomeResponse
import com.oblefen.weather.home.model.entity.RainInfoResponse
import com.oblefen.weather.home.widget.AirQuatity
import com.oblefen.weather.home.widget.loadmore.QuatityRankAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLegacyCanvas

/** The rain detail and the air quality ranking, opened from a weather page. */
@RunWith(RobolectricTestRunner::class)
class DetailScreensTest {
    @Before
    fun setUp() = HomeRig.setUp()

    /** Opens the main screen on one city, taps a view of its page and returns the screen that asks for. */
    private fun tapOnPage(areaid: Int, city: String, id: Int): Intent {
        // Caches a single city, built the same way as HomeRig's BEIJING, so that it is the page
        // showing.
        HomeRig.cities(CityEntity(areaid, city, "", true))
        val page = HomeRig.main().getCurrentShowWeather()!!.requireView()
        // A filled rain prompt shows that the page has its server data and that the tapped view is
        // ready.
        StandIn.waitFor { page.findViewById<TextView>(R.id.tv_prompt_future).text.isNotEmpty() }
        page.findViewById<View>(id).performClick()
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Builds the rain screen from a chosen RainInfoResponse extra, without going through a page,
     * so that single fields such as the update time can be varied.
     */
    private fun rain(info: RainInfoResponse) = Robolectric.buildActivity(RainDetailActivity::class.java,
        Intent(app, RainDetailActivity::class.java).putExtra("rainInfo", info)).setup().get()

    @Test
    fun rainPromptOpensTheMinuteChartOfTheServersRainfall() {
        val intent = tapOnPage(1020101, "上海", R.id.tv_prompt_future)
        val rain = Robolectric.buildActivity(RainDetailActivity::class.java, intent).setup().get()
        // The server's rainfall answer for the same area, which the chart and the tips text are
        // compared against.
        val server = HomeRig.get("api/home/app/getRainfall?areaid=1020101&device_type=weather-android").getAsJsonObject("data")
        assertEquals("上海", rain.findViewById<TextView>(R.id.tv_title_bar).text.toString())
        // The server's timestamp is current, so it reads the same as the 30-second case below.
        assertEquals("刚刚", rain.findViewById<TextView>(R.id.tv_last_time).text.toString())
        assertEquals("小雨", rain.findViewById<TextView>(R.id.tv_weather).text.toString())
        assertEquals(server.get("describe").asString, rain.findViewById<TextView>(R.id.tv_weather_tips).text.toString())
        val set = rain.findViewById<LineChart>(R.id.lc_rain_detail).data.getDataSetByIndex(0) as LineDataSet
        // Each chart point is (minutes, precipitation) in the server's order; the chart neither
        // adds, drops nor reorders points.
        assertEquals(server.getAsJsonArray("data").map { it.asJsonObject.let { p -> p.get("minutes").asFloat to p.get("precipitation").asFloat } },
            set.values.map { it.x to it.y })
    }

    @Test
    fun updateTimeReadsInMinutesHoursAndDays() {
        // The second constructor argument is a Unix time in seconds, so the ages below are
        // subtracted in seconds.
        val now = System.currentTimeMillis() / 1000
        // Worked cases: 30 s is under a minute; 300 s is 5 minutes; 7500 s is 125 minutes, or 2 h
        // 5 min; 90000 s is 1500 minutes, or 1 day (1440) + 1 h (60) + 0 min.
        for ((ago, text) in listOf(30L to "刚刚", 5 * 60L to "5分钟前", 125 * 60L to "2小时5分钟前", 1500 * 60L to "1天1小时0分钟前")) {
            // No rain data is supplied; only the update-time text is read.
            val activity = rain(RainInfoResponse("", now - ago, "", "", null))
            assertEquals(text, activity.findViewById<TextView>(R.id.tv_last_time).text.toString())
        }
    }

    @Test
    fun airQualityShowsPollutantsRankAndLoadsMorePagesUntilNoData() {
        val intent = tapOnPage(1080101, "成都", R.id.tv_air_quality)
        assertEquals(1080101, intent.getIntExtra("areaid", 0))
        val activity = Robolectric.buildActivity(WeatherQuatityActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.quatity_lv)
        assertTrue(StandIn.waitFor { (list.adapter?.itemCount ?: 0) > 0 })
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // These are the six pollutant readings the server returns for area 1080101, in the order
        // of the six views.
        assertEquals(listOf("40", "92", "7", "17", "90", "0.5"),
            listOf(R.id.quatity_PM2_5, R.id.quatity_PM10, R.id.quatity_SO2, R.id.quatity_tvNO2, R.id.quatity_O3, R.id.quatity_tvCO).map { text(it) })
        val rank = HomeRig.get("api/home/app/getAqiOrder?areaid=1080101").getAsJsonObject("data")
        assertEquals("全国排名第" + rank.getAsJsonObject("cityinfo").get("rankid").asInt, text(R.id.quatity_tvRank))
        assertEquals("更新于" + rank.get("nowtime").asString, text(R.id.quatity_tvUpdate))
        // The first ten adapter rows are the cities of the first airlist page, in the same order.
        assertEquals(rank.getAsJsonArray("airlist").map { it.asJsonObject.get("city").asString },
            (list.adapter as QuatityRankAdapter).infos.take(10).map { it.city })

        val footer = (list.adapter as QuatityRankAdapter).loadMoreView.findViewById<View>(R.id.llNoData)
        // Scrolls to the last row at most six times, and stops as soon as the no-data footer is
        // visible. Each wait ends either when more rows arrive or when the footer appears.
        for (i in 0 until 6) {
            if (footer.visibility == View.VISIBLE) break
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            val before = list.adapter!!.itemCount
            StandIn.waitFor { list.adapter!!.itemCount > before || footer.visibility == View.VISIBLE }
        }
        assertEquals(27, list.adapter!!.itemCount) // all 26 ranked cities and the footer
        assertEquals(View.VISIBLE, footer.visibility)
        // Once the data is exhausted, the footer's loading part is hidden and only the no-data
        // part shows.
        assertEquals(View.GONE, (list.adapter as QuatityRankAdapter).loadMoreView.findViewById<View>(R.id.llLoading).visibility)

        val own = (list.adapter as QuatityRankAdapter).infos.indexOfFirst { it.city == "成都" } // the own city's row is highlighted
        // Scrolling first binds the row, because findViewHolderForAdapterPosition returns null for
        // a row that is not laid out.
        list.scrollToPosition(own)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        fun rankColour(p: Int) = list.findViewHolderForAdapterPosition(p)!!.itemView.findViewById<TextView>(R.id.item_quatity_tvRank).currentTextColor
        assertEquals(app.getColor(R.color.cFFF26C), rankColour(own))
        // The row just above the own city keeps white text, so own has to be at least 1 for this
        // check.
        assertEquals(android.graphics.Color.WHITE, rankColour(own - 1))
    }

    @Test
    fun fifteenDaysReachTheDetailScreenThroughAParcel() {
        // Parses the server's fifteen-day array with Gson and turns it into an ArrayList, which is
        // Serializable and can go into a Bundle.
        val days = Gson().fromJson(HomeRig.home(1010101).getAsJsonArray("fifteen"), Array<HomeResponse.FifteenEntity>::class.java).toCollection(ArrayList())
        val parcel = Parcel.obtain()
        // Writing the bundle to a Parcel serializes the list for real, so a day entry that cannot
        // be serialized fails here rather than going unnoticed inside an in-memory intent.
        parcel.writeBundle(Bundle().apply { putSerializable(WeatherDetailActivity.DATA_DATE, days) })
        // Rewinds the parcel so the bundle is read from its start.
        parcel.setDataPosition(0)
        val intent = Intent(app, WeatherDetailActivity::class.java).putExtras(parcel.readBundle(javaClass.classLoader)!!)
        val activity = Robolectric.buildActivity(WeatherDetailActivity::class.java, intent).setup().get()
        assertEquals(days.size, activity.findViewById<RecyclerView>(R.id.rv_date).adapter!!.itemCount)
    }

    @Test
    fun emptyPollutantsShowDashes() {
        val activity = Robolectric.buildActivity(WeatherQuatityActivity::class.java,
            Intent(app, WeatherQuatityActivity::class.java).putExtra("areaid", 1010101)).setup().get()
        // Waits for the screen's own server load to finish, so it cannot overwrite the empty data
        // afterwards.
        StandIn.waitFor { activity.findViewById<TextView>(R.id.quatity_tvCO).text.isNotEmpty() }
        val empty = Gson().fromJson("""{"nowtime":"","airinfo":{"air_aqi":0,"air_quality":"","air_pm25":"","air_pm10":"",
            "air_so2":"","air_no2":"","air_o3":"","air_co":""},"airlist":[]}""", AirQualityRankEntity::class.java)
        // setData is private, so it is called by reflection with the crafted empty entity.
        WeatherQuatityActivity::class.java.getDeclaredMethod("setData", AirQualityRankEntity::class.java)
            .apply { isAccessible = true }.invoke(activity, empty)
        // Each empty pollutant string is shown as "--".
        assertEquals(List(6) { "--" }, listOf(R.id.quatity_PM2_5, R.id.quatity_PM10, R.id.quatity_SO2, R.id.quatity_tvNO2,
            R.id.quatity_O3, R.id.quatity_tvCO).map { activity.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun aqiScaleMarksTheValueBetweenItsBandLabels() {
        // 75 lies halfway between the labels 50 and 100, so the marker's text is centred at their
        // midpoint. 150 and 0 are labels themselves, so their midpoint is that label's own centre.
        for ((aqi, low, high) in listOf(Triple(75, "50", "100"), Triple(150, "150", "150"), Triple(0, "0", "0"))) {
            // A new view for each case, so no drawn text is carried over from a previous value.
            val view = AirQuatity(app)
            view.setCurQuatity(aqi)
            // A Canvas without a bitmap; the legacy canvas shadow records every drawText call with
            // its text, position and paint.
            val canvas = Canvas()
            view.draw(canvas)
            val shadow = shadowOf(canvas) as ShadowLegacyCanvas
            // Takes each text's centre as x plus half its measured width, which treats every
            // string as drawn left-aligned from x.
            val centres = (0 until shadow.textHistoryCount).map { shadow.getDrawnTextEvent(it) }
                .map { it.text to it.x + it.paint.measureText(it.text) / 2 }
            val value = centres.last().second // the value is written last, on the marker
            val label = { t: String -> centres.first { it.first == t }.second }
            // Allows a tolerance of one pixel for rounding in the scale's positions.
            assertEquals("aqi $aqi", (label(low) + label(high)) / 2, value, 1f)
        }
    }
}

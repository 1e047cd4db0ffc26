/*
 * Drives the city manager screen through Robolectric: each test caches a city list with
 * HomeRig.cities (or seeds it on the server), opens the manager and reads the rows the
 * RecyclerView has laid out. The first test opens the screen with the intent the main screen's
 * position header sends, and the pick test hands the result back to that same main screen. The
 * first cached city is the location row: its icon is visible, it cannot swipe, and deleting it is
 * ignored. Signed-in lists come from the server, and deletes reach it there. The add button opens
 * the hot-city picker until the list is full, and after that it only shows a toast.
 */
package com.oblefen.weather.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.oblefen.weather.R
import com.oblefen.weather.StandIn
import com.oblefen.weather.entrance.activity.HotCityActivity
import com.oblefen.weather.entrance.model.entity.HotCityResponse.CityEntity
import com.oblefen.weather.home.HomeRig.BEIJING
import com.oblefen.weather.home.HomeRig.GUANGZHOU
import com.oblefen.weather.home.HomeRig.SHANGHAI
import com.oblefen.weather.home.HomeRig.app
import com.oblefen.weather.home.HomeRig.cache
import com.oblefen.weather.home.activity.CityManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The city manager: its list, delete, pick and add, as reached from the main screen. */
@RunWith(RobolectricTestRunner::class)
class CityManagerTest {
    @Before
    fun setUp() = HomeRig.setUp()

    /**
     * The default intent has no extras, which is how the signed-in and add tests open the screen;
     * other tests pass the intent the main screen actually started.
     */
    private fun manager(intent: Intent = Intent(app, CityManagerActivity::class.java)) =
        Robolectric.buildActivity(CityManagerActivity::class.java, intent).setup().get()

    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_city_info)
        // Draining the main looper lets the RecyclerView lay out its rows first; childCount only
        // counts rows that are attached, so without this the list could read as empty.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun homeOpensTheListOfCachedCitiesWithTheirTemperatureAndTheLocationRowFirst() {
        HomeRig.cities(BEIJING, SHANGHAI, GUANGZHOU)
        val main = HomeRig.main()
        // Waits until every cached city has a temperature, so the later comparison of the
        // temperature column is not made against empty strings.
        StandIn.waitFor { cache.cachedChooseCitys.all { it.temperature.isNotEmpty() } }
        main.findViewById<View>(R.id.ll_current_position).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(CityManagerActivity::class.java.name, request.intent.component!!.className)

        val rows = rows(manager(request.intent))
        assertEquals(listOf("北京市", "上海", "广州"), rows.map { it.text(R.id.tv_name) })
        assertEquals(cache.cachedChooseCitys.map { it.temperature }, rows.map { it.text(R.id.tv_temperature) })
        // Matches a range such as "-3~5℃" or "12~20℃", with an optional minus on either bound.
        assertTrue(rows[0].text(R.id.tv_temperature).matches(Regex("-?\\d+~-?\\d+℃")))
        // Only the first row, the location entry, shows the location icon.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), rows.map { it.findViewById<View>(R.id.iv_icon).visibility })
        // The location row cannot be swiped open to show its delete button; the other rows can.
        assertEquals(listOf(false, true, true), rows.map { (it as SwipeMenuLayout).isSwipeEnable })
    }

    @Test
    fun pickedRowShowsItsPageBehindTheLocatedCitysPage() {
        // HomeRig.setUp clears this property before each test. With it set, two cached cities give
        // three pages, and the located district's name heads the list.
        System.setProperty("standin.location", "北京市,朝阳区,39.9,116.4")
        HomeRig.cities(SHANGHAI, GUANGZHOU)
        val main = HomeRig.mainController()
        assertEquals(3, main.get().findViewById<ViewPager>(R.id.vp_city_weather).adapter!!.count)
        main.get().findViewById<View>(R.id.ll_current_position).performClick()
        val request = shadowOf(main.get()).nextStartedActivityForResult
        val activity = manager(request.intent)
        val rows = rows(activity)
        assertEquals(listOf("朝阳区", "上海", "广州"), rows.map { it.text(R.id.tv_name) }) // the located city first
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.iv_icon).visibility)
        // Taps the third row, 广州. Picking a row finishes the manager with a result.
        rows[2].findViewById<View>(R.id.ll_item).performClick()
        assertTrue(activity.isFinishing)
        // Pausing and stopping the main screen before the result is delivered, and then restarting
        // it, follows the lifecycle of coming back from another screen; receiveResult routes the
        // result to its onActivityResult.
        main.pause().stop()
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        main.restart().start().resume()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Index 2 is 广州's page, behind the located page and 上海.
        assertEquals(2, main.get().findViewById<ViewPager>(R.id.vp_city_weather).currentItem)
        assertEquals("广州", main.get().findViewById<TextView>(R.id.tv_current_position).text.toString())
    }

    @Test
    fun loggedInListComesFromTheServerAndDeleteRemovesItThere() {
        val token = HomeRig.signIn()
        // Adds two cities to the signed-in user's list on the server before the manager opens.
        for ((id, name) in listOf(1020101 to "上海", 1060101 to "杭州")) HomeRig.post("api/home/app/addUserCity", "token=$token&areaid=$id&city=$name")
        // Only 北京市 is cached locally, so the 上海 and 杭州 rows can only come from the server's list.
        HomeRig.cities(BEIJING)
        val activity = manager()
        assertTrue(StandIn.waitFor { rows(activity).size == 3 })
        assertEquals(listOf("北京市", "上海", "杭州"), rows(activity).map { it.text(R.id.tv_name) })
        // Loading the server's list also rewrites the local cache, with the location city kept
        // first.
        assertEquals(listOf(1010101, 1020101, 1060101), cache.cachedChooseCitys.map { it.areaid })

        rows(activity)[1].findViewById<View>(R.id.tv_delete).performClick()
        // The delete goes to the server asynchronously, so the test polls until the row is gone.
        assertTrue(StandIn.waitFor { rows(activity).size == 2 })
        assertEquals(listOf("北京市", "杭州"), rows(activity).map { it.text(R.id.tv_name) })
        assertEquals(listOf(1010101, 1060101), cache.cachedChooseCitys.map { it.areaid })
        // Reads the server's list directly, to check that 上海's id was removed there and not only
        // on screen.
        val server = HomeRig.post("api/home/app/getUserCityList", "token=$token")
        assertFalse(server.contains("1020101"))
        assertTrue(server.contains("1060101"))

        rows(activity)[0].findViewById<View>(R.id.tv_delete).performClick() // the location city stays
        // Drains the looper so that any deletion that had been posted would already have run
        // before the rows are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, rows(activity).size)
    }

    @Test
    fun addOpensTheHotCityPickerUntilTheLimitThenOnlyToasts() {
        // 北京市 plus eight generated cities with ids 1010300 to 1011000, which makes nine entries.
        val nine = listOf(BEIJING) + (2..9).map { CityEntity(1010100 + it * 100, "城$it") }
        cache.cacheChooseCitys(nine.toMutableList())
        manager().findViewById<View>(R.id.tv_title_bar_right).performClick()
        // Consumes the start recorded by this click, so the later null check only sees starts from
        // the second click.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(HotCityActivity::class.java.name, next.component!!.className)
        // The default here is true, so the assertion passes only if the manager put the extra as
        // false.
        assertFalse(next.getBooleanExtra("needLocation", true))

        // With a tenth city the list is full, and the click must start nothing.
        cache.cacheChooseCitys((nine + CityEntity(1019999, "城10")).toMutableList())
        manager().findViewById<View>(R.id.tv_title_bar_right).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(app.getString(R.string.tips_limit_add_city), ShadowToast.getTextOfLatestToast())
    }
}

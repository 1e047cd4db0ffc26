package com.oblefen.weather.entrance

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblefen.weather.MainActivity2
import com.oblefen.weather.R
import com.oblefen.weather.StandIn
import com.oblefen.weather.core.advertisement.LocationService
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.entrance.activity.HotCityActivity
import com.oblefen.weather.core.network.exception.RequestException
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.entrance.model.HotCityResponseParser
import com.oblefen.weather.entrance.model.entity.HotCityResponse
import com.oblefen.weather.entrance.model.entity.HotCityResponse.CityEntity
import com.oblefen.weather.entrance.widget.dialog.location.LocationDialog
import com.oblefen.weather.home.HomeRig
import com.oblefen.weather.mine.model.UserEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HotCityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value, so every use asks SimpleLocalCache.instance() again.
     */
    private val cache get() = SimpleLocalCache.instance()

    @Before
    fun setUp() {
        StandIn.server
        // Runs the same reset as the @After method, so the first test also starts without a fix.
        noFix()
    }

    @After
    fun noFix() {
        System.clearProperty("standin.location")
        LocationService.locationInfo = null
        // districtCode is a private static field; reflection sets it back to 0 between tests.
        LocationService::class.java.getDeclaredField("districtCode").apply { isAccessible = true }.setInt(null, 0)
    }

    private fun hotCity(needLocation: Boolean?): HotCityActivity {
        val intent = Intent(app, HotCityActivity::class.java)
        // With null the extra is left out entirely, so the activity's own default for
        // NEED_REQUEST_LOCATION applies.
        needLocation?.let { intent.putExtra(HotCityActivity.NEED_REQUEST_LOCATION, it) }
        return Robolectric.buildActivity(HotCityActivity::class.java, intent).setup().get()
    }

    private fun locate(fix: String?): Int {
        // The property holds the fix as "city,district,latitude,longitude"; null clears it, which
        // means no fix.
        if (fix == null) System.clearProperty("standin.location") else System.setProperty("standin.location", fix)
        LocationService.requestLocation()
        // Idling lets the posted location result be handled before areaId is read.
        shadowOf(Looper.getMainLooper()).idle()
        return LocationService.areaId
    }

    /** The hot-city grid once getHotCity has answered: its rows' text views, "定位" first. */
    private fun grid(activity: HotCityActivity): List<TextView> {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_hot_city)
        // More than one item and more than one laid-out row means the server's cities have arrived
        // after the first "定位" entry.
        assertTrue(StandIn.waitFor { (rv.adapter?.itemCount ?: 0) > 1 && rv.childCount > 1 })
        // Only laid-out children are returned, so rows outside the visible area are missing from
        // the list.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById(R.id.tv_hot_city) }
    }

    /** The stand-in server's "min~max℃" label for today at the area, as the app formats it. */
    private fun temperatureLabel(areaid: Int): String {
        // Takes today's temperature min and max from the server's home JSON for the area and fills
        // them into the add_city_temperature string.
        val t = HomeRig.home(areaid).getAsJsonObject("today").getAsJsonObject("temperature")
        return app.getString(R.string.add_city_temperature, t.get("min").asString, t.get("max").asString)
    }

    @Test
    fun hotCityParserHandsOnTheDomesticCitiesOrTheServersError() {
        var cities: HotCityResponse? = null
        var error: RequestException? = null
        val parser = HotCityResponseParser(object : ResponseCallback<HotCityResponse> {
            override fun onSuccess(response: HotCityResponse?) { cities = response }
            override fun onFailed(ex: RequestException) { error = ex }
        })
        // Each object in domestic maps area ids to names; the parser flattens the objects in
        // order, so maps of 2 and 1 entries give 3 cities.
        parser.onSuccess("""{"code":1,"msg":"","data":{"domestic":[{"1010101":"北京","1020101":"上海"},{"1050101":"广州"}]}}""")
        assertEquals(listOf(CityEntity(1010101, "北京"), CityEntity(1020101, "上海"), CityEntity(1050101, "广州")), cities!!.domestic)
        // Code 0 goes to onFailed, and msg becomes the exception message.
        parser.onSuccess("""{"code":0,"msg":"没有数据"}""")
        assertEquals("没有数据", error!!.message)
    }

    @Test
    fun noFixStoresDefaultCityAndOpensMain() {
        val activity = hotCity(null)
        // With no extra the screen shows the LocationDialog at once.
        assertTrue(ShadowDialog.getLatestDialog() is LocationDialog && ShadowDialog.getLatestDialog().isShowing)
        assertTrue(StandIn.waitFor { activity.isFinishing })
        // Without a fix the default city 1010101 is stored as the only chosen city, with its
        // fourth field true, and MainActivity2 comes next.
        assertEquals(listOf(CityEntity(1010101, "北京市", "", true)), cache.cachedChooseCitys)
        assertEquals(MainActivity2::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun fixIsMappedThroughCitysJsonAndBecomesTheFirstCity() {
        // Before any fix, areaId reports the default 1010101.
        assertEquals(1010101, LocationService.areaId)
        assertEquals(1010101, locate("某某市,某某区,30.0,110.0"))     // unknown city: default id
        assertEquals(1050101, locate("广州市,某某区,23.1,113.3"))      // known city, unknown district: the city's id
        assertEquals(1050102, locate("广州市,天河区,23.1,113.3"))      // both known: the district's id
        val activity = hotCity(null)
        assertTrue(StandIn.waitFor { activity.isFinishing })
        // The district's id and both names become the single stored city.
        assertEquals(listOf(CityEntity(1050102, "广州市", "天河区", true)), cache.cachedChooseCitys)
    }

    @Test
    fun hotGridMarksChosenCitiesAndAPickIsStoredWithItsTemperature() {
        // Stores Guangzhou beforehand so the grid has to mark it as chosen.
        cache.cacheChooseCitys(mutableListOf(CityEntity(1050101, "广州市")))
        val activity = hotCity(false)
        val rows = grid(activity)
        assertEquals("定位", rows[0].text)
        // Chosen cities are the rows whose text view has a background; here only Guangzhou.
        assertEquals(listOf("广州"), rows.filter { it.background != null }.map { it.text.toString() })

        (rows.first { it.text == "深圳" }.parent as android.view.View).performClick()
        // Clicking the row, the parent of the text view, appends Shenzhen after the existing city
        // with its temperature label, and closes without starting another activity.
        assertTrue(StandIn.waitFor { activity.isFinishing })
        assertEquals(listOf(CityEntity(1050101, "广州市"), CityEntity(1050201, "深圳", temperature = temperatureLabel(1050201))),
            cache.cachedChooseCitys)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun loggedInPickIsAlsoAddedToTheAccount() {
        // Signs in on the server and returns the token, which is then used to read the account's
        // city list back.
        val token = HomeRig.signIn()
        val activity = hotCity(false)
        (grid(activity).first { it.text == "杭州" }.parent as android.view.View).performClick()
        assertTrue(StandIn.waitFor { activity.isFinishing })
        assertEquals(1060101, cache.cachedChooseCitys.single().areaid)
        assertTrue(HomeRig.post("api/home/app/getUserCityList", "token=$token").contains("\"areaid\":1060101"))
    }

    @Test
    fun loggedOutReplyToAddUserCityClearsUserAndTokenAndStoresNothing() {
        // The server answers addUserCity for this token as logged out; the app must then clear the
        // user and the token and store no city.
        cache.cacheUserToken("expired")
        cache.cacheUserEntity(UserEntity(1, 0, 0L, "u", "", "13900000000"))
        val activity = hotCity(false)
        (grid(activity).first { it.text == "杭州" }.parent as android.view.View).performClick()
        assertTrue(StandIn.waitFor { activity.isFinishing })
        assertFalse(cache.isUserLogin)
        assertNull(cache.cachedUserToken)
        // The chosen-city list is null afterwards, not an empty list.
        assertNull(cache.cachedChooseCitys)
    }

    @Test
    fun searchFindsByPartOfNameAndShowsTheLastPickFirst() {
        val activity = hotCity(false)
        val search = activity.findViewById<EditText>(R.id.et_search)
        // Builds each view of the latest popup's list through its adapter and returns the names
        // shown.
        fun rows(): List<String> {
            val list = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.pop_searchCity_lv)
            return (0 until list.adapter.count).map {
                list.adapter.getView(it, null, list).findViewById<TextView>(R.id.item_pop_search_tvName).text.toString()
            }
        }
        search.setText("没有的城市")
        assertEquals(emptyList<String>(), rows())
        search.setText("州")
        // A single character matches anywhere in a name, so both Guangzhou and Hangzhou are
        // listed.
        assertTrue(rows().containsAll(listOf("广州市", "杭州市")) && rows().all { it.contains("州") })

        val list = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.pop_searchCity_lv)
        // Clicking Hangzhou's view stores it with its temperature and closes the screen.
        list.adapter.getView(rows().indexOf("杭州市"), null, list).performClick()
        assertTrue(StandIn.waitFor { activity.isFinishing })
        assertEquals(CityEntity(1060101, "杭州市", temperature = temperatureLabel(1060101)), cache.cachedChooseCitys.single())

        // On a new screen the first row names the last pick, and the matches follow it.
        hotCity(false).findViewById<EditText>(R.id.et_search).setText("广")
        assertEquals("上次查询：杭州市", rows()[0])
        assertTrue(rows().drop(1).all { it.contains("广") })
    }
}

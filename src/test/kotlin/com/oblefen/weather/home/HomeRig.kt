package com.oblefen.weather.home

import android.Manifest
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.oblefen.weather.MainActivity2
import com.oblefen.weather.R
import com.oblefen.weather.StandIn
import com.oblefen.weather.core.advertisement.LocationService
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.entrance.model.entity.HotCityResponse.CityEntity
import com.oblefen.weather.home.fragment.WeatherFragment
import com.oblefen.weather.mine.model.UserEntity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** What the home tests share: a clean start, the cached cities, the main screen, the server's own answers. */
object HomeRig {
    val app get() = RuntimeEnvironment.getApplication()
    val cache: SimpleLocalCache get() = SimpleLocalCache.instance()

    fun setUp() {
        StandIn.server
        System.clearProperty("standin.location")
        LocationService.locationInfo = null
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA
        )
    }

    /** Caches the cities the way the hot-city picker does (the first one is the location entry). */
    fun cities(vararg c: CityEntity) = cache.cacheChooseCitys(c.toMutableList())

    val BEIJING get() = CityEntity(1010101, "北京市", "", true)
    val SHANGHAI get() = CityEntity(1020101, "上海")
    val GUANGZHOU get() = CityEntity(1050101, "广州")

    /** Starts the main screen and waits until the weather page showing has the server's data. */
    fun main(): MainActivity2 = mainController().get()

    fun mainController(): ActivityController<MainActivity2> {
        val controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        StandIn.waitFor(8000) { loaded(controller.get().getCurrentShowWeather()) }
        return controller
    }

    fun loaded(page: WeatherFragment?) =
        page?.view?.findViewById<View>(R.id.ll_temperature_current)?.let { (it as android.view.ViewGroup).childCount > 0 } == true

    fun get(path: String): JsonObject =
        JsonParser.parseString(URL(StandIn.server.baseUrl() + path).readText()).asJsonObject

    fun post(path: String, form: String): String {
        val c = URL(StandIn.server.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(form.toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }

    /** The server's home data for an area. */
    fun home(areaid: Int): JsonObject = get("api/home/app/index?areaid=$areaid").getAsJsonObject("data")

    /** Signs a fresh user in on the stand-in server and caches it the way the app's login does. */
    fun signIn(): String {
        val s = StandIn.server
        val user = s.javaClass.getDeclaredMethod("newUser", String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(s, "139" + (10000000..99999999).random(), "pw")
        @Suppress("UNCHECKED_CAST")
        val login = s.javaClass.getDeclaredMethod("login", user.javaClass).apply { isAccessible = true }.invoke(s, user) as Map<String, Any>
        val token = login["token"] as String
        cache.cacheUserToken(token)
        cache.cacheUserEntity(UserEntity(1, 0, 0L, "u", "", "13900000000"))
        return token
    }
}

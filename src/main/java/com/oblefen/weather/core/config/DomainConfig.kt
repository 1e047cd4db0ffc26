package com.oblefen.weather.core.config

/**
 * The API host. The system property "weather.api" overrides it: the launcher and the tests point it
 * at the stand-in server (stubs/server).
 */
object DomainConfig {

    /** Retrofit base; ends with "/". */
    fun currentApiDomain(): String = System.getProperty("weather.api", "https://api.example/")

    /** The page for the position-th alarm of the area, served by the API host. */
    fun getHomeWeatherAlarmUrl(position: Int, areaid: Int): String =
        currentApiDomain() + "h5/alarm.html?areaid=$areaid&position=$position"
}

/*
 * Maps a numeric weather id to an inflated background view, choosing a daytime or evening layout
 * by the device's current hour. Callers pass an Activity and an id from 0 to 9. Provide picks the
 * layout pair for that id, isDaytime picks one of the two, and dumpWeatherView inflates it with
 * full-size ConstraintLayout params. The screen size is cached in this singleton across calls.
 */
package com.oblefen.weather.home.widget.weather

import android.app.Activity
import android.graphics.Point
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.oblefen.weather.R

import java.util.Calendar

/**
 * 天气背景提供者
 */
object WeatherBackgroundProvider {

    /* 天气状态 */
    private const val WEATHER_SUNNY = 0
    private const val WEATHER_CLOUDY = 1
    private const val WEATHER_CLOUDY1 = 2
    private const val WEATHER_SMOG = 3
    private const val WEATHER_RAIN = 4
    private const val WEATHER_SNOW = 5
    private const val WEATHER_FOG = 6
    private const val WEATHER_THUNDERSTORM = 7
    private const val WEATHER_SANDSTORM = 8
    private const val WEATHER_WINDY = 9

    /* 时间状态 */
    private const val TIME_DAYTIME = 6 // 06:00 ~ 18:00
    private const val TIME_EVENING = 18

    /**
     * Filled on the first inflate from the display's real size and then reused by every caller,
     * since the object is a singleton.
     */
    private val screenSize = Point()

    /**
     * Returns null for any id outside 0..9, so callers must handle a missing background. For
     * example, id 4 at 20:00 gives the rain evening layout.
     */
    fun provide(context: Activity, weatherId: Int): View? {
        return when (weatherId) {
            WEATHER_SUNNY -> dumpWeatherView(context,
                    if (isDaytime()) R.layout.layout_weather_sunny_daytime
                    else R.layout.layout_weather_sunny_evening)
            WEATHER_CLOUDY -> dumpWeatherView(context,
                    if (isDaytime()) R.layout.layout_weather_cloudy_daytime
                    else R.layout.layout_weather_cloudy_evening)
            // Id 2 has its own daytime layout but reuses the cloudy evening layout.
            WEATHER_CLOUDY1 -> dumpWeatherView(context,
                    if (isDaytime()) R.layout.layout_weather_cloudy1_daytime
                    else R.layout.layout_weather_cloudy_evening)
            WEATHER_SMOG -> dumpWeatherView(context,
                    if (isDaytime()) R.layout.layout_weather_smog_daytime
                    else R.layout.layout_weather_smog_evening)
            WEATHER_RAIN -> dumpWeatherView(context,
                    if (isDaytime()) R.layout.layout_weather_rain_daytime
                    else R.layout.layout_weather_rain_evening)
            WEATHER_SNOW -> dumpWeatherView(context,
                    if (isDaytime()) R.layout.layout_weather_snow_daytime
                    else R.layout.layout_weather_snow_evening)
            WEATHER_FOG -> dumpWeatherView(context,
                    if (isDaytime()) R.layout.layout_weather_fog_daytime
                    else R.layout.layout_weather_fog_evening)
            WEATHER_THUNDERSTORM -> dumpWeatherView(context,
                    if (isDaytime()) R.layout.layout_weather_thunderstorm_daytime
                    else R.layout.layout_weather_thunderstorm_evening)
            WEATHER_SANDSTORM -> dumpWeatherView(context,
                    if (isDaytime()) R.layout.layout_weather_sandstorm_daytime
                    else R.layout.layout_weather_sandstorm_evening)
            WEATHER_WINDY -> dumpWeatherView(context,
                    if (isDaytime()) R.layout.layout_weather_windy_daytime
                    else R.layout.layout_weather_windy_evening)
            else -> null
        }
    }

    // 判断当前是否为白天（6点至18点）
    private fun isDaytime(): Boolean {
        // Calendar.getInstance reads the hour in the device's default time zone.
        val calendar = Calendar.getInstance()
        val currentTime = calendar.get(Calendar.HOUR_OF_DAY)
        // The until range excludes 18, so hours 6 through 17 count as daytime: 17:59 gives true,
        // while 18:00 and 05:59 give false.
        return currentTime in TIME_DAYTIME until TIME_EVENING
    }

    private fun dumpWeatherView(context: Activity, layoutRes: Int): View {
        // The size is queried only while a dimension is still zero, so later calls skip the window
        // manager lookup.
        if (screenSize.x == 0 || screenSize.y == 0) {
            context.windowManager.defaultDisplay.getRealSize(screenSize)
        }
        // Inflating with a null root drops the layout's own root params, so MATCH_PARENT params
        // are set here to fill a ConstraintLayout parent.
        return View.inflate(context, layoutRes, null).apply {
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}

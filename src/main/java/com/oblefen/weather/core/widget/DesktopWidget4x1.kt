/*
 * Shows the city, the temperature, and the weather with air quality in the 4x1 layout. Its
 * companion asks for a refresh by sending the update action to this provider only, and the base
 * onReceive then fills and pushes the views.
 */
package com.oblefen.weather.core.widget

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.oblefen.weather.R

class DesktopWidget4x1 : DesktopWidget() {

    companion object {
        fun update(context: Context) {
            val intent = Intent(DesktopWidget.ACTION_UPDATE_WIDGET_DATA)
            intent.component = ComponentName(context, DesktopWidget4x1::class.java)
            context.sendBroadcast(intent)
        }
    }

    override val mRemoteViews: RemoteViews by lazy {
        RemoteViews("com.oblefen.weather", R.layout.appwidget_desktop_4x1)
    }

    override fun updateRemoteViewsData(context: Context, weatherData: WidgetWeatherData?) {
        weatherData?.let {
            loadWeatherIcon(context, it.weatherIcon.replace("weather_icon", "widget"), R.id.iv_icon_4x1)
            mRemoteViews.setTextViewText(R.id.tv_city_name_4x1, it.cityName)
            // For temperature "23", weather "Sunny" and air quality "Good", the texts read "23°C"
            // and "Sunny | Good".
            mRemoteViews.setTextViewText(R.id.tv_temperature_4x1, it.temperature + "°C")
            mRemoteViews.setTextViewText(R.id.tv_weather_and_air_quality_4x1, it.weather + " | " + it.airQuality)
        }
        registerOpenWeatherClick(context)
    }
}

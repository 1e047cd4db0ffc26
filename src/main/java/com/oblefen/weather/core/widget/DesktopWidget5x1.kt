/*
 * Shows weather and temperature on one line in the 5x1 layout and refreshes it every minute.
 * update() sends the base refresh action to this provider and also sets an alarm for the start of
 * the next minute. When that alarm broadcast arrives, onReceive fills the views from the cache,
 * pushes them, and sets the following alarm, so each alarm schedules the next.
 */
package com.oblefen.weather.core.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import com.oblefen.weather.R
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import java.util.Calendar

class DesktopWidget5x1 : DesktopWidget() {

    companion object {
        /**
         * Only the alarm set in this class sends this action, and only onReceive below handles it.
         */
        private const val ACTION_AUTO_ALARM_TO_UPDATE = "com.oblefen.weather.action.AUTO_ALARM"

        fun update(context: Context) {
            val intent = Intent(DesktopWidget.ACTION_UPDATE_WIDGET_DATA)
            intent.component = ComponentName(context, DesktopWidget5x1::class.java)
            context.sendBroadcast(intent)
            alarmNextUpdate(context)
        }

        /**
         * 定时到下一分钟开始时刷新
         */
        private fun alarmNextUpdate(context: Context) {
            context.getSystemService(Context.ALARM_SERVICE)?.let {
                val am = it as AlarmManager
                val intent = Intent(ACTION_AUTO_ALARM_TO_UPDATE)
                intent.component = ComponentName(context, DesktopWidget5x1::class.java)
                // Every call builds an equal intent with request code 0. AlarmManager therefore
                // replaces the pending alarm instead of adding another one.
                val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
                // For example, at 10:15:20.500 this gives 39.5 s later, 10:16:00.000.
                val now = Calendar.getInstance()
                val triggerAt = now.timeInMillis + (60 - now.get(Calendar.SECOND)) * 1000L - now.get(Calendar.MILLISECOND)
                // On M and later the alarm may also fire while the device idles. RTC does not wake
                // a sleeping device, so delivery waits until it wakes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC, triggerAt, pendingIntent)
                } else {
                    am.setExact(AlarmManager.RTC, triggerAt, pendingIntent)
                }
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
        if (intent?.action == ACTION_AUTO_ALARM_TO_UPDATE) {
            // Each broadcast reaches a new receiver with empty views, so they are filled from the
            // cached widget data before the push.
            updateRemoteViewsData(context, SimpleLocalCache.instance().getCachedWidgetWeatherData())
            submitUpdate(context)
            // Setting the next alarm here keeps the minute-by-minute chain going after update()
            // started it.
            alarmNextUpdate(context)
        }
    }

    override val mRemoteViews: RemoteViews by lazy {
        RemoteViews("com.oblefen.weather", R.layout.appwidget_desktop_5x1)
    }

    override fun updateRemoteViewsData(context: Context, weatherData: WidgetWeatherData?) {
        weatherData?.let {
            loadWeatherIcon(context, it.weatherIcon.replace("weather_icon", "widget"), R.id.iv_icon_5x1)
            // For weather "Cloudy" and temperature "18", the line reads "Cloudy  18°C", with two
            // spaces between them.
            mRemoteViews.setTextViewText(R.id.tv_weather_5x1, it.weather + "  " + it.temperature + "°C")
        }
        registerOpenWeatherClick(context)
    }
}

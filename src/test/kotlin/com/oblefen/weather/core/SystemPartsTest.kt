/*
 * Exercises the parts of the app that the platform drives rather than the user's screens: the
 * home-screen widgets and their minute alarm, the push-click activity, the crash handler, the APK
 * update service with DownloadManager and the FileProvider, cache size and clearing, and the
 * WeChat callback activity. Each test drives its part through Robolectric shadows and checks the
 * effect in shadow state (started activities, broadcasts, alarms, log lines, a killed process) or
 * in the files it writes. Network-backed steps reuse StandIn's server and its polling helper.
 */
package com.oblefen.weather.core

import android.app.DownloadManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import com.oblefen.weather.R
import com.oblefen.weather.StandIn
import com.oblefen.weather.core.cache.CacheClear
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.core.config.FilePathConfig
import com.oblefen.weather.core.helper.UpdateService
import com.oblefen.weather.core.push.NotificationActivity
import com.oblefen.weather.core.record.CrashHandler
import com.oblefen.weather.core.widget.DesktopWidget
import com.oblefen.weather.core.widget.DesktopWidget4x1
import com.oblefen.weather.core.widget.DesktopWidget5x1
import com.oblefen.weather.entrance.activity.SplashActivity
import com.oblefen.weather.ui.UiRig.text
import com.oblefen.weather.wxapi.WXEntryActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SystemPartsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * True when any message logged under the tag NNLogger contains text; used for paths whose only
     * visible effect is a log line.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag("NNLogger").any { it.msg.contains(text) }


    @Test
    fun widgetsShowTheCachedWeatherAndAClickOpensTheApp() {
        // The widgets draw from this cached data, so it has to be stored before either widget is
        // created.
        SimpleLocalCache.instance().cacheWidgetWeatherData(DesktopWidget.WidgetWeatherData("", "多云", "23", "良", "杭州"))
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // The shadow creates a 4x1 provider with its layout, runs its update and returns the views
        // it set, so their texts can be read.
        val small = widgets.getViewFor(widgets.createWidget(DesktopWidget4x1::class.java, R.layout.appwidget_desktop_4x1))
        assertEquals(listOf("杭州", "23°C", "多云 | 良"),
            listOf(text(small, R.id.tv_city_name_4x1), text(small, R.id.tv_temperature_4x1), text(small, R.id.tv_weather_and_air_quality_4x1)))
        val wide = widgets.getViewFor(widgets.createWidget(DesktopWidget5x1::class.java, R.layout.appwidget_desktop_5x1))
        assertEquals("多云  23°C", text(wide, R.id.tv_weather_5x1))

        // The click fires the widget's pending intent; idling the looper delivers it, and the app
        // is then expected to start SplashActivity.
        small.findViewById<View>(R.id.ll_container).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // A loaded page's update reaches both providers and arms the 5x1's minute alarm, which re-arms itself.
        // (AppWidgetManager.updateAppWidget(ComponentName, …) has no service under Robolectric, so the views can't be read here.)
        DesktopWidget.update(app)
        shadowOf(Looper.getMainLooper()).idle()
        // Only broadcasts with the update action are kept, and they must be addressed explicitly
        // to the 4x1 provider and then to the 5x1 provider, in that order.
        assertEquals(listOf(DesktopWidget4x1::class.java.name, DesktopWidget5x1::class.java.name),
            shadowOf(app).broadcastIntents.filter { it.action == DesktopWidget.ACTION_UPDATE_WIDGET_DATA }.map { it.component!!.className })
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager)
        // Sending the alarm's PendingIntent stands in for the alarm firing; idling lets the
        // receiver run and schedule the next alarm.
        alarms.nextScheduledAlarm!!.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val rearmed = alarms.nextScheduledAlarm
        assertNotNull(rearmed)
        assertEquals(0L, rearmed!!.triggerAtTime % 60_000) // the next minute's start
        // Android hands each alarm to a new receiver object: its push still carries the cached weather.
        val fresh = DesktopWidget5x1()
        fresh.onReceive(app, shadowOf(rearmed!!.operation).savedIntent)
        // The getter getMRemoteViews is called by reflection because the pushed views cannot be
        // read back from AppWidgetManager here; applying them to a FrameLayout inflates them so
        // the text can be checked.
        val pushed = DesktopWidget::class.java.getDeclaredMethod("getMRemoteViews").apply { isAccessible = true }.invoke(fresh) as RemoteViews
        assertEquals("多云  23°C", text(pushed.apply(app, FrameLayout(app)), R.id.tv_weather_5x1))
    }

    @Test
    fun pushClickBodyReachesTheHandlerWithItsUrl() {
        // The url sits inside the JSON string custom, nested under body; the handler has to unpack
        // both levels to log it.
        val custom = JSONObject().put("type", 1).put("id", 3).put("url", "https://news.example/a.html").toString()
        val body = JSONObject().put("body", JSONObject().put("custom", custom)).toString()
        val intent = Intent(app, NotificationActivity::class.java).putExtra("body", body)
        val activity = Robolectric.buildActivity(NotificationActivity::class.java, intent).setup().get()
        assertTrue(logged("open h5 with url:https://news.example/a.html"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun uncaughtExceptionReachesTheCrashHandler() {
        // The application installs the crash handler as the process default during startup, before
        // this test runs.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler())
        // Throws on its own thread so the default handler runs without failing the test thread.
        Thread { throw IllegalStateException("boom in a worker") }.apply { start(); join() }
        assertTrue(StandIn.waitFor { logged("boom in a worker") })
        // Both the log line and the kill arrive asynchronously, so each is polled rather than
        // checked once.
        assertTrue(StandIn.waitFor { ShadowProcess.wasKilled(android.os.Process.myPid()) }) // no screen to show it: the app ends
    }

    @Test
    fun updateDownloadsToTheGivenPathAndInstallsThroughTheFileProvider() {
        val path = FilePathConfig.getApkDownloadPath(app)
        val url = StandIn.server.baseUrl() + "download/weather.apk"
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.enqueue(DownloadManager.Request(Uri.parse(url)))  // the shadow numbers from 0, a device from 1: take id 0
        UpdateService.startUpdateApkTask(app, url, path)
        // Builds the service from the intent that startUpdateApkTask sent and starts it by hand,
        // as Robolectric does not run started services by itself.
        val service = Robolectric.buildService(UpdateService::class.java, shadowOf(app).nextStartedService).create()
        service.startCommand(0, 1)
        // The dummy request sits at index 0, so a count of 2 means the service has enqueued its
        // own request, which getRequest(1) returns.
        assertTrue(StandIn.waitFor { shadowOf(manager).requestCount == 2 })
        val request = shadowOf(shadowOf(manager).getRequest(1))
        assertEquals(Uri.parse(url), request.uri)
        assertEquals(Uri.fromFile(File(path)), request.destination)

        request.status = DownloadManager.STATUS_PENDING  // still queued when the service first looks
        // Waits while the request is still pending, then writes the file and marks it successful;
        // the service should only then start the installer.
        Thread.sleep(1500)
        File(path).writeText("apk")
        request.status = DownloadManager.STATUS_SUCCESSFUL
        var install: Intent? = null
        assertTrue(StandIn.waitFor(3000) { shadowOf(app).nextStartedActivity?.let { install = it }; install != null })
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The installer gets a content URI from the FileProvider for the downloaded path, with the
        // APK MIME type.
        assertEquals("content://com.oblefen.weather.FileProvider/external/weather/apk/weather.apk", install!!.data.toString())
        service.destroy()
    }

    @Test
    fun cacheSizeCountsWrittenFilesAndClearingEmptiesIt() {
        val cache = CacheClear()
        // Files may already exist, so the check is on the difference: 3000 bytes in cacheDir plus
        // 1000 under the project photo folder gives 4000.
        val before = cache.totalCacheSize(app)
        File(app.cacheDir, "page.bin").writeBytes(ByteArray(3000))
        File(FilePathConfig.PROJECT_PATH, "photo").apply { mkdirs() }.resolve("p.png").writeBytes(ByteArray(1000))
        assertEquals(before + 4000, cache.totalCacheSize(app))
        Thread { cache.clearAllCache(app) }.apply { start(); join() }  // Glide's disk cache is cleared off the main thread
        // After clearing, the size is 0, the baseline included.
        assertEquals(0L, cache.totalCacheSize(app))
        // 3000 / 1024 = 2.93 KB and 1.5 × 1024² bytes = 1.50 MB; zero is formatted with a space
        // before the unit, unlike the others.
        assertEquals(listOf("0.00 MB", "2.93KB", "1.50MB", "2.00GB"),
            listOf(0.0, 3000.0, 1.5 * 1024 * 1024, 2.0 * 1024 * 1024 * 1024).map { cache.getFormatSize(it) })
    }

    @Test
    fun wechatCallbackIsRegisteredAndFinishes() {
        // The manifest must export this activity so another app can start it; after setup it
        // finishes at once.
        val info = app.packageManager.getActivityInfo(ComponentName(app, WXEntryActivity::class.java), 0)
        assertTrue(info.exported)
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().isFinishing)
    }
}

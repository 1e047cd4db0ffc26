/*
 * Base for the home-screen weather widgets. It reads the cached widget weather data, lets a
 * subclass write that data into the subclass's RemoteViews, and pushes those views to every placed
 * widget of that subclass. A refresh comes in through the system update callback or through an
 * explicit update broadcast. A click on the widget returns as another broadcast, which launches
 * the app. The icon loads asynchronously, so its callback pushes the views a second time.
 */
package com.oblefen.weather.core.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.widget.RemoteViews
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.oblefen.weather.R
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.core.record.NNLogger

/**
 * Each subclass owns one RemoteViews per receiver object. Android delivers each broadcast to a
 * new object, so every update fills its views from the cached widget data before pushing them.
 */
abstract class DesktopWidget : AppWidgetProvider() {
    /**
     * Each receiver object builds this once through the subclass. Every helper below writes into
     * or pushes this same instance, so text, icon and click handler travel together.
     */
    protected abstract val mRemoteViews: RemoteViews

    /**
     * The tag is taken from the base class, so log lines from both subclasses carry the same tag.
     */
    private val mTag = DesktopWidget::class.java.simpleName

    companion object {
        /**
         * Refreshes both widget sizes by broadcasting to each provider. A null context does
         * nothing.
         */
        fun update(context: Context?) {
            if (context != null) {
                DesktopWidget4x1.update(context)
                DesktopWidget5x1.update(context)
            }
        }

        const val ACTION_OPEN_WEATHER = "com.oblefen.weather.action.OPEN_HOST"
        const val ACTION_UPDATE_WIDGET_DATA = "com.oblefen.weather.action.UPDATE_WIDGET_DATA"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // The base call first dispatches the standard widget broadcasts, such as the system update
        // that lands in onUpdate. The custom actions are handled after it.
        super.onReceive(context, intent)
        when (intent?.action) {
            ACTION_UPDATE_WIDGET_DATA -> {
                val cache = SimpleLocalCache.instance()
                val data = cache.getCachedWidgetWeatherData()
                updateRemoteViewsData(context, data)
                // Pushing by component replaces the views of every placed widget of this provider
                // at once.
                submitUpdate(context)
            }
            ACTION_OPEN_WEATHER -> {
                val launchIntent = context.packageManager.getLaunchIntentForPackage("com.oblefen.weather")
                // NEW_TASK is required when an activity is started from a receiver context.
                launchIntent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                context.startActivity(launchIntent)
            }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        NNLogger.d(mTag, "onUpdate widget weather data")
        val cache = SimpleLocalCache.instance()
        val data = cache.getCachedWidgetWeatherData()
        updateRemoteViewsData(context, data)
        // Only the ids passed by the system are updated. A null id array pushes nothing.
        appWidgetIds?.forEach {
            appWidgetManager?.updateAppWidget(it, mRemoteViews)
        }
    }

    override fun onAppWidgetOptionsChanged(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
        NNLogger.d(mTag, "onAppWidgetOptionsChanged")
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        NNLogger.d(mTag, "onDeleted")
        super.onDeleted(context, appWidgetIds)
    }

    override fun onDisabled(context: Context) {
        NNLogger.d(mTag, "onDisabled")
        super.onDisabled(context)
    }

    override fun onEnabled(context: Context) {
        NNLogger.d(mTag, "onEnabled")
        super.onEnabled(context)
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        NNLogger.d(mTag, "onRestored")
        super.onRestored(context, oldWidgetIds, newWidgetIds)
    }

    /**
     * 跟新天气数据
     */
    protected abstract fun updateRemoteViewsData(context: Context, weatherData: WidgetWeatherData?)

    /**
     * 加载天气图(联网)
     */
    protected fun loadWeatherIcon(context: Context, imageUrl: String?, viewId: Int) {
        // An empty or null address skips loading, so the image view keeps what it last showed.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(context).load(imageUrl)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            // Returning false leaves the failure to Glide, and the view is not
                            // touched.
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            resource?.let {
                                // Draws the drawable at its intrinsic size onto an ARGB_8888
                                // bitmap, because RemoteViews receives the image as a bitmap here.
                                val bitmap = Bitmap.createBitmap(it.intrinsicWidth, it.intrinsicHeight, Bitmap.Config.ARGB_8888)
                                val canvas = Canvas(bitmap)
                                it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                                it.draw(canvas)
                                mRemoteViews.setImageViewBitmap(viewId, bitmap)
                                // This second push is needed because the earlier push from
                                // onReceive or onUpdate went out before the image arrived.
                                submitUpdate(context)
                                return true
                            }
                            return false
                        }
                    }).submit()
        }
    }

    /**
     * 点击事件：启动本应用
     */
    protected fun registerOpenWeatherClick(context: Context) {
        val intent = Intent(ACTION_OPEN_WEATHER)
        // The explicit component sends the click back to this same provider class, whose onReceive
        // handles ACTION_OPEN_WEATHER.
        intent.component = ComponentName(context, this::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent per
        // provider class.
        val pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        mRemoteViews.setOnClickPendingIntent(R.id.ll_container, pending)
    }

    /**
     * 提交更新
     */
    protected fun submitUpdate(context: Context) {
        NNLogger.d(mTag, "-> to update desktop widget data")
        val widgetComponent = ComponentName(context, this::class.java)
        AppWidgetManager.getInstance(context).updateAppWidget(widgetComponent, mRemoteViews)
    }

    /**
     * All fields are non-null strings. The subclasses only join them into display text.
     */
    data class WidgetWeatherData(var weatherIcon: String, var weather: String, var temperature: String, var airQuality: String, var cityName: String)
}

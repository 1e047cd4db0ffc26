/*
 * An Application subclass that sets up app-wide services in onCreate, in the order listed, before
 * any activity runs. getChannel looks up the manifest meta-data on its first call, caches the
 * answer in a field and reuses it on later calls.
 */
package com.oblefen.weather.core;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.oblefen.weather.core.advertisement.LocationService;
import com.oblefen.weather.core.cache.sp.SimpleLocalCache;
import com.oblefen.weather.core.push.NotificationHandler;
import com.oblefen.weather.core.record.CrashHandler;
import com.umeng.message.PushAgent;

/**
 * Installs the local cache, the location service, the crash handler and the push click handler
 * before the first screen, and tells the distribution channel (manifest meta-data UMENG_CHANNEL).
 */
public class WeatherApp extends Application {

    /**
     * Null means the value has not been looked up yet; after getChannel has run once it is never
     * null and is empty when the key is absent.
     */
    private String channel;

    @Override
    public void onCreate() {
        super.onCreate();
        SimpleLocalCache.install(this);
        LocationService.INSTANCE.install(this);
        CrashHandler.getInstance().init(this);
        PushAgent.getInstance(this).setNotificationClickHandler(new NotificationHandler());
    }

    public String getChannel() {
        if (channel == null) {
            // Setting it to empty before the lookup means a missing package entry or missing
            // meta-data still leaves a cached non-null result, so the lookup is not retried.
            channel = "";
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.getString("UMENG_CHANNEL") != null) {
                    channel = info.metaData.getString("UMENG_CHANNEL");
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return channel;
    }
}

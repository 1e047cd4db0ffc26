/*
 * Keeps app-wide persisted values (login token and user, the accepted-protocol flag, chosen
 * cities, search history, the version check, a device id, a news link and widget weather) in an
 * SpCache store named after the last segment of the package name, with objects serialised through
 * GsonJsonParser. install must run once with a non-null context before instance() is used, because
 * instance() just returns the static field and gives null until then. Most methods are thin
 * wrappers over one fixed key in the shared default store; widget weather data goes to a separate
 * store built per call.
 */
package com.oblefen.weather.core.cache.sp;

import android.content.Context;
import android.text.TextUtils;

import com.oblefen.weather.core.cache.sp.jsonparser.GsonJsonParser;
import com.oblefen.weather.core.helper.RandomStringProvider;
import com.oblefen.weather.core.widget.DesktopWidget;
import com.oblefen.weather.entrance.model.entity.CheckVersionEntity;
import com.oblefen.weather.entrance.model.entity.HotCityResponse;
import com.oblefen.weather.mine.model.UserEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class SimpleLocalCache {
    /**
     * Set only by install; calling install again replaces it with a fresh object and a fresh
     * default store.
     */
    private static SimpleLocalCache INSTANCE = null;
    private final SpCache defaultCache;

    private final Context applicationContext;

    /**
     * Throws if the context is missing, before any store is opened.
     */
    private void checkInstalled() {
        if (applicationContext == null) {
            throw new IllegalStateException("You mast invoke 'SimpleLocalCache.install()' first on application started!");
        }
    }

    private SimpleLocalCache(Context context) {
        this.applicationContext = context;
        checkInstalled();
        this.defaultCache = new SpCache(this.applicationContext, getDefaultCacheTag(), new GsonJsonParser());
    }

    public static SimpleLocalCache instance() {
        return INSTANCE;
    }

    /**
     * Synchronized so concurrent installs do not interleave; the context is kept as given for the
     * life of the singleton.
     */
    public static synchronized void install(Context context) {
        if (context == null) {
            throw new NullPointerException("can not install by an empty describe reference!");
        }
        INSTANCE = new SimpleLocalCache(context);
    }

    private String getDefaultCacheTag() {
        // Takes the last dot-separated segment: "com.oblefen.weather" gives "weather", the store name
        // for defaultCache.
        String[] nameGroup = "com.oblefen.weather".split("\\.");
        return nameGroup[nameGroup.length < 1 ? 0 : nameGroup.length - 1];
    }

    /**
     * Returns a new SpCache on every call; getExistCache delegates here and performs no existence
     * check.
     */
    public SpCache newCache(String label) {
        return new SpCache(applicationContext, label, new GsonJsonParser());
    }

    public SpCache getExistCache(String label) {
        return newCache(label);
    }

    /**
     * A null or empty token is ignored, so this cannot clear the token; clearCachedUserToken does
     * that. Returns this for chaining.
     */
    public SimpleLocalCache cacheUserToken(String usertoken) {
        if (!TextUtils.isEmpty(usertoken)) {
            defaultCache.putString("userToken", usertoken);
        }
        return this;
    }

    public String getCachedUserToken() {
        return defaultCache.getString("userToken");
    }

    public void clearCachedUserToken() {
        defaultCache.remove("userToken");
    }

    public void cacheUserEntity(UserEntity userEntity) {
        cacheUserEntity(userEntity, true);
    }

    /**
     * When decoding is on, a URL-encoded nickname such as "a%20b" is stored as "a b"; if decoding
     * throws, the original nickname is kept because it is only reassigned on success. The passed
     * entity is changed in place before it is stored under loginUser.
     */
    public void cacheUserEntity(UserEntity userEntity, boolean nicknameNeedDecode) {
        if (null != userEntity) {
            if (nicknameNeedDecode) {
                String nickname = userEntity.getUser_nickname();
                if (!TextUtils.isEmpty(nickname)) {
                    try {
                        nickname = URLDecoder.decode(nickname, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {

                    }

                    userEntity.setUser_nickname(nickname);
                }
            }

            defaultCache.putObject("loginUser", userEntity);
        }
    }

    public UserEntity getCachedUser() {
        return defaultCache.getObject("loginUser", UserEntity.class);
    }

    /**
     * Login state comes only from the cached user object, not from the token.
     */
    public boolean isUserLogin() {
        return null != getCachedUser();
    }

    public void clearCacheUser() {
        defaultCache.remove("loginUser");
    }

    public void cacheReadedUserProtocol() {
        defaultCache.putBoolean("readUserProtocol", true);
    }

    public boolean isReadUserProtocol() {
        return defaultCache.getBoolean("readUserProtocol");
    }

    /**
     * A null or empty list is ignored, so the stored list cannot be cleared through this method.
     */
    public void cacheChooseCitys(List<HotCityResponse.CityEntity> citys) {
        if (null != citys && !citys.isEmpty()) {
            defaultCache.remove("citys").putList("citys", citys);
        }
    }

    /**
     * Reads the stored list, removes city by equals and writes the list back; removing the last
     * city stores an empty list rather than deleting the key.
     */
    public void removeCacheChooseCitys(HotCityResponse.CityEntity city) {
        List<HotCityResponse.CityEntity> chooseEntities = getCachedChooseCitys();
        if (null != chooseEntities && !chooseEntities.isEmpty() && null != city && chooseEntities.contains(city)) {
            chooseEntities.remove(city);
            defaultCache.remove("citys").putList("citys", chooseEntities);
        }
    }

    public List<HotCityResponse.CityEntity> getCachedChooseCitys() {
        return defaultCache.getList("citys", HotCityResponse.CityEntity.class);
    }

    public void cacheSearchHistory(String history) {
        defaultCache.putString("history", history);
    }

    public String getCacheSearchHistory() {
        return defaultCache.getString("history");
    }

    /**
     * Writes into the same store as the fixed keys, so passing a key such as "userToken" would
     * overwrite that entry.
     */
    public void cacheSearchHistoryPrefectureKey(String key, String value) {
        defaultCache.putString(key, value);
    }

    public String getCachedSearchHistoryPrefectureKey(String key) {
        return defaultCache.getString(key);
    }

    public void cacheCheckVersionEntity(CheckVersionEntity entity) {
        if (null != entity) {
            defaultCache.putObject("checkVersion", entity);
        }
    }

    public CheckVersionEntity getCachedCheckVersion() {
        return defaultCache.getObject("checkVersion", CheckVersionEntity.class);
    }

    public void clearCachedCheckVersion() {
        defaultCache.remove("checkVersion");
    }

    /**
     * Generates a random id on the first call, or after the entry is gone, and stores it, so later
     * calls return the same value.
     */
    public String getCachedDeviceId() {
        String deviceId = defaultCache.getString("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = new RandomStringProvider().provide(10, 20);
            defaultCache.putString("deviceId", deviceId);
        }

        return deviceId;
    }

    public void cacheWidgetWeatherData(DesktopWidget.WidgetWeatherData weatherData) {
        if (null != weatherData) {
            // Widget data lives in a separate store named "weather.widgetCache", so removals on
            // the default store never touch it.
            newCache(getDefaultCacheTag() + ".widgetCache").putObject("widgetWeatherData", weatherData);
        }
    }

    public DesktopWidget.WidgetWeatherData getCachedWidgetWeatherData() {
        return newCache(getDefaultCacheTag() + ".widgetCache").getObject("widgetWeatherData", DesktopWidget.WidgetWeatherData.class);
    }

    public void addNewsUrl(String newsUrl) {
        defaultCache.putString("newsUrl", newsUrl);
    }

    public String loadNewsUrl() {
        return defaultCache.getString("newsUrl");
    }
}

/*
 * A thin wrapper over one private SharedPreferences file. Each setter writes through its own
 * editor with apply and returns this, so writes can be chained; each getter reads straight from
 * the preferences. Objects and lists pass through the JsonParser and are stored as strings in the
 * same key space as putString, so the string, object and list methods all reach the same entries.
 */
package com.oblefen.weather.core.cache.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblefen.weather.core.cache.sp.jsonparser.JsonParser;

import java.util.List;

/**
 * One SharedPreferences store, named by label. Objects and lists are kept as JSON text made by the
 * given parser. Missing keys read as null (false for booleans).
 */
public class SpCache {
    private final SharedPreferences sp;
    private final JsonParser parser;

    public SpCache(Context context, String label, JsonParser parser) {
        this.sp = context.getSharedPreferences(label, Context.MODE_PRIVATE);
        this.parser = parser;
    }

    public SpCache putString(String key, String value) {
        // apply writes to disk in the background, but the new value is visible in memory at once
        // to the next getString.
        sp.edit().putString(key, value).apply();
        return this;
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }

    public SpCache remove(String key) {
        sp.edit().remove(key).apply();
        return this;
    }

    public SpCache putObject(String key, Object value) {
        // The value is stored as a plain string, so getString on the same key returns the JSON
        // text.
        return putString(key, parser.toJsonString(value));
    }

    public <T> T getObject(String key, Class<T> clazz) {
        String json = getString(key);
        // Only a missing key returns null early; any stored text goes to the parser, which decides
        // what text of another shape produces.
        return json == null ? null : parser.toObj(json, clazz);
    }

    public SpCache putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
        return this;
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public <T> SpCache putList(String key, List<T> list) {
        return putString(key, parser.toJsonString(list));
    }

    public <T> List<T> getList(String key, Class<T> clazz) {
        String json = getString(key);
        return json == null ? null : parser.toList(json, clazz);
    }
}

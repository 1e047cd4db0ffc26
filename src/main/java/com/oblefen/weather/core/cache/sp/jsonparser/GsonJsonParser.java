/*
 * Converts between objects and JSON text with one shared Gson instance; most methods return null
 * or an empty list instead of throwing when parsing or serialization fails.
 */
package com.oblefen.weather.core.cache.sp.jsonparser;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GsonJsonParser implements JsonParser {

    private final Gson gson;

    public GsonJsonParser() {
        gson = new Gson();
    }

    @Override
    public <O> String toJsonString(O o) {
        // Stays null when Gson throws, so callers get null rather than an exception.
        String jsonString = null;
        try {
            jsonString = gson.toJson(o);
        } catch (Exception e) {
            //ignore
        }
        return jsonString;
    }

    @Override
    public <O> String toJsonString(List<? extends O> list) {
        return gson.toJson(list);
    }

    @Override
    public <O> O toObj(String jsonString, Class<O> clazz) {
        O result = null;
        try {
            result = gson.fromJson(jsonString, clazz);
        } catch (Exception e) {
            //ignore
        }
        return result;
    }

    @Override
    public <O> List<O> toList(String jsonString, Class<O> clazz) {
        // Elements are read through org.json and each JSON object is re-serialized for Gson.
        // Elements that are not objects are skipped, and a failure midway returns the elements
        // converted so far.
        List<O> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    O bean = gson.fromJson(jsonObject.toString(), clazz);
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return list;
    }

}

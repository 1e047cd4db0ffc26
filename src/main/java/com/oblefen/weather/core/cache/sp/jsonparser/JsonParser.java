package com.oblefen.weather.core.cache.sp.jsonparser;

import java.util.List;

/**
 * Turns cached values into JSON text and back, for SpCache.
 */
public interface JsonParser {

    <O> String toJsonString(O o);

    <O> String toJsonString(List<? extends O> list);

    <O> O toObj(String jsonString, Class<O> clazz);

    <O> List<O> toList(String jsonString, Class<O> clazz);
}

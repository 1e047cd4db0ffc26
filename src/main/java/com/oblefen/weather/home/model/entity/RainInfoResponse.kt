/*
 * Serializable rain forecast with summary text, update time, icon, weather and per-minute
 * precipitation entries that can be checked for any rainfall.
 */
package com.oblefen.weather.home.model.entity

import java.io.Serializable

data class RainInfoResponse(
    var describe: String,
    var updateTime: Long,
    var icon: String,
    var weather: String,
    var data: List<RainInfoEntity>?
):Serializable {
    data class RainInfoEntity(var minutes: Int, var precipitation: Float):Serializable

    /**
     * Returns true at the first entry above zero; null data, empty data or all-zero precipitation
     * gives false.
     */
    fun isHasRainOfNext2Hour():Boolean{
        data?.let {
            it.forEach { rainInfoEntity ->
                if(rainInfoEntity.precipitation > 0){
                    return true
                }
            }
        }
        return false
    }
}

/*
 * Holds one air-quality ranking snapshot: a timestamp, one city's rank and AQI, that city's
 * pollutant readings, and a ranked list of cities.
 */
package com.oblefen.weather.home.model.entity

data class AirQualityRankEntity(
    var nowtime:String = "",
    var cityinfo:CityinfoEntity?,
    var airinfo:AirinfoEntity?,
    var airlist:List<AirlistEntity>?
){
    data class CityinfoEntity(
        var areaid:String,
        var city:String,
        var rankid:Int,
        var aqi:Int
    )

    /**
     * Only the AQI is numeric here; every pollutant reading is kept as text.
     */
    data class AirinfoEntity(
        var air_aqi:Int,
        var air_quality:String,
        var air_pm25:String,
        var air_pm10:String,
        var air_so2:String,
        var air_no2:String,
        var air_o3:String,
        var air_co:String
    )

    data class AirlistEntity(
        var rankid:Int,
        var areaid:String,
        var city:String,
        var air_aqi:Int
    )
}

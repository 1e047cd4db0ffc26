package com.oblefen.weather.entrance.model

import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.entrance.model.entity.HotCityResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Declares the entrance GET endpoints as Retrofit calls. Three of them return the raw body as a
 * String for the caller to parse, while requestHotCity returns an already typed BasicResponse.
 */
interface EntranceApiService {

    @GET("/api/home/app/versionDetection")
    fun requestCheckVersion(@Query("device_type") deviceType: String = "weather-android")
            : Observable<String>

    @GET("/api/home/app/getHotCity")
    fun requestHotCity(): Observable<BasicResponse<HotCityResponse>>

    /**
     * cityId is sent as the areaid query value and advType is sent as id.
     */
    @GET("/api/home/app/getAd")
    fun requestAdvertisement(@Query("areaid") cityId: Int,
                             @Query("id") advType: String): Observable<String>

    @GET("/api/home/app/getStatus")
    fun requestMobTechAdStatus(): Observable<String>
}

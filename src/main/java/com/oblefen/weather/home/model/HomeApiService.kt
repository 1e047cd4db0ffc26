/*
 * Declares the Retrofit endpoints behind HomeApi: GET calls carry their arguments as query
 * parameters, and POST calls are form-encoded with @Field values. Every path starts with a slash,
 * so Retrofit resolves it against the host root of the base URL. Kotlin default arguments supply
 * device_type and, for the user-city calls, the token, which is read from SimpleLocalCache each
 * time such a method is called without one. Some endpoints are decoded into BasicResponse objects,
 * while others return the raw String body for HomeApi to parse.
 */
package com.oblefen.weather.home.model

import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.entrance.model.entity.HotCityResponse
import com.oblefen.weather.home.model.entity.HomeResponse
import com.oblefen.weather.home.model.entity.LifeServiceEntity
import com.oblefen.weather.home.model.entity.WarmTipsEntity

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Not every endpoint sends device_type: requestHomeData, the two air-quality requests and
 * requestNewsLink carry only their listed query values, if any.
 */
interface HomeApiService {

    /**
     * 获取首页数据
     */
    @GET("/api/home/app/index")
    fun requestHomeData(@Query("areaid") areaId: String) : Observable<BasicResponse<HomeResponse>>

    /**
     * 获取生活服务
     */
    @GET("/api/home/app/lifeService")
    fun requestLifeService(
        @Query("areaid") areaId: String, @Query("device_type") deviceType: String = "weather-android"
    ) : Observable<BasicResponse<List<LifeServiceEntity>>>


    /**
     * 获取提示预警信息
     */
    @GET("/api/home/app/getReminder")
    fun requestWarmTips(
        @Query("areaid") areaId: String, @Query("device_type") deviceType: String = "weather-android"
    ) : Observable<BasicResponse<WarmTipsEntity>>

    /**
     * 获取用户添加的城市列表
     */
    @FormUrlEncoded
    @POST("/api/home/app/getUserCityList")
    fun requestUserCitys(
        @Field("token") token: String = SimpleLocalCache.instance().cachedUserToken, @Field("device_type") device: String = "weather-android"
    ) : Observable<BasicResponse<List<HotCityResponse.CityEntity>>>

    /**
     * 添加用户城市
     */
    @FormUrlEncoded
    @POST("/api/home/app/addUserCity")
    fun requestAddUserCity(
        @Field("areaid") areaId: String
        , @Field("city") cityName: String, @Field("token") token: String = SimpleLocalCache.instance().cachedUserToken, @Field("device_type") device: String = "weather-android"
    ) : Observable<String>


    /**
     * 删除用户城市
     */
    @FormUrlEncoded
    @POST("/api/home/app/delUserCity")
    fun requestDeleteUserCity(
        @Field("id") cityId: Int, @Field("token") token: String = SimpleLocalCache.instance().cachedUserToken, @Field("device_type") device: String = "weather-android"
    ) : Observable<String>



    /**
     * 获取空气排表
     */
    @GET("/api/home/app/getAqiOrder")
    fun requestAirQualityRank(
        @Query("areaid") areaId:Int
    ) : Observable<String>

    /**
     * 获取空气排表
     */
    @GET("/api/home/app/getAqiOrder_ajax")
    fun requestAirQualityRankPage(
         @Query("page") pageIndex: Int
    ) : Observable<String>


    /**
     * 获取降雨情况
     */
    @GET("/api/home/app/getRainfall")
    fun requestRainInfo(@Query("areaid") areaId: String, @Query("device_type") deviceType: String = "weather-android") : Observable<String>



    /**
     * 获取新闻链接
     */
    @GET("/api/home/app/getLink")
    fun requestNewsLink(
    ) : Observable<String>

}

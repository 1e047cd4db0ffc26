/*
 * Declares the message endpoints as Retrofit calls that send the cached user token and a device
 * type with every request. These values are Kotlin default arguments, so they are evaluated on
 * each call rather than once.
 */
package com.oblefen.weather.entrance.model

import com.blankj.utilcode.util.TimeUtils
import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.entrance.model.entity.MsgEntity
import com.oblefen.weather.entrance.model.entity.MsgListBean
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MsgApiService {
    /**
     * FormUrlEncoded is required for the Field parameters, which are sent in the POST body. The
     * timestamp is in whole seconds: 123456789 ms gives "123456".
     */
    @FormUrlEncoded
    @POST("/api/home/app/getMessageSummary")
    fun getMessageSummary(
            @Field("token") token: String = SimpleLocalCache.instance().cachedUserToken,
            @Field("device_type") device: String = "weather-android",
            @Field("timestamp") timestamp: String = (TimeUtils.getNowMills() / 1000).toString()
    ): Observable<BasicResponse<List<MsgEntity>>>

    /**
     * Unlike in getMessageSummary, these values go in the URL query rather than in a form body.
     */
    @GET("/api/home/app/setAllMessageReaded")
    fun setAllMessageReaded(@Query("token") token: String = SimpleLocalCache.instance().cachedUserToken,
                            @Query("device_type") device: String = "weather-android",
                            @QueryMap paraMap: Map<String, String>
    ): Observable<BasicResponse<Any>>

    @GET("/api/home/app/getMessageList")
    fun getMsgList(@Query("token") token: String = SimpleLocalCache.instance().cachedUserToken,
                   @Query("device_type") device: String = "weather-android",
                   @QueryMap paraMap: Map<String, String>
    ): Observable<BasicResponse<List<MsgListBean>>>
}

/*
 * Declares the news feed endpoints as Retrofit GET calls. The feed endpoints are declared to yield
 * BasicResponse wrappers, while requestMobTechAdStatus returns the body as a raw String.
 */
package com.oblefen.weather.entrance.model

import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.entrance.model.entity.FeedDetailBean
import com.oblefen.weather.entrance.model.entity.FeedListBean
import com.oblefen.weather.entrance.model.entity.HotNewsEntitys
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface HotNewsApiService {

    @GET("/api/home/app/getFeedType")
    fun getFeedType(): Observable<BasicResponse<List<HotNewsEntitys>>>

    /**
     * Every map entry becomes a query parameter.
     */
    @GET("/api/home/app/getFeedListByTypeId")
    fun getFeedListByTypeId(@QueryMap params: Map<String, String>):
            Observable<BasicResponse<List<FeedListBean>>>

    /**
     * Like the feed list call, the detail request has no fixed parameters; every parameter comes
     * from params.
     */
    @GET("/api/home/app/getFeedDetail")
    fun getFeedDetail(@QueryMap params: Map<String, String>):
            Observable<BasicResponse<FeedDetailBean>>

    @GET("/api/home/app/getStatus")
    fun requestMobTechAdStatus(): Observable<String>


}

/*
 * Wraps the home-screen endpoints of HomeApiService so that each call goes through
 * ApiRequest.request with a lifecycle transformer and callback supplied by the caller. A progress
 * dialog is attached only when a Context is passed to the constructor. Endpoints whose service
 * method yields a BasicResponse hand the callback over unchanged. Endpoints that yield a raw
 * String body wrap it in DefaultResponseParse or DefaultListResponseParse with the target class,
 * so each transformer's type follows the service's Observable element type.
 */
package com.oblefen.weather.home.model

import android.content.Context

import com.trello.rxlifecycle2.LifecycleTransformer
import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.basic.responseparse.DefaultListResponseParse
import com.oblefen.weather.basic.responseparse.DefaultResponseParse
import com.oblefen.weather.basic.widget.dialog.DefaultHttpProgress
import com.oblefen.weather.core.config.DomainConfig
import com.oblefen.weather.core.network.ApiRequest
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.core.network.request.HttpRequest
import com.oblefen.weather.entrance.model.entity.HotCityResponse
import com.oblefen.weather.home.model.entity.AirQualityRankEntity
import com.oblefen.weather.home.model.entity.HomeResponse
import com.oblefen.weather.home.model.entity.LifeServiceEntity
import com.oblefen.weather.home.model.entity.NewsLinkEntity
import com.oblefen.weather.home.model.entity.RainInfoResponse
import com.oblefen.weather.home.model.entity.WarmTipsEntity

/**
 * 首页相关接口请求，传入context时显示请求进度
 */
class HomeApi (context : Context? = null) : ApiRequest(context?.let { DefaultHttpProgress(it) }) {

    // Built once for each HomeApi instance, so the API domain is read from DomainConfig only when
    // this instance is constructed.
    private val homeApiService = HttpRequest<HomeApiService>()
        .buildApiService(HomeApiService::class.java, DomainConfig.currentApiDomain())
    /**
     * 获取首页数据
     */
    fun getHomeData(
        lifecycleTransformer: LifecycleTransformer<BasicResponse<HomeResponse>>
        , callback: ResponseCallback<BasicResponse<HomeResponse>>, areaId: String
    ) {
        // The service already yields BasicResponse<HomeResponse>, so the callback is passed
        // through without a parser, and the transformer must be typed on that same element.
        request(
            homeApiService.requestHomeData(areaId)
            , lifecycleTransformer
            , callback
        )
    }

    /**
     * 获取生活服务
     */
    fun getLifeServiceData(
        lifecycleTransformer: LifecycleTransformer<BasicResponse<List<LifeServiceEntity>>>
        , callback: ResponseCallback<BasicResponse<List<LifeServiceEntity>>>,  areaId: String
    ) {
        // requestLifeService fills device_type with its default, so only the area id is supplied
        // from here.
        request(
            homeApiService.requestLifeService(areaId)
            , lifecycleTransformer
            , callback
        )
    }

    /**
     * 获取提示预警信息
     */
    fun getWarmTips(
        lifecycleTransformer: LifecycleTransformer<BasicResponse<WarmTipsEntity>>
        , callback: ResponseCallback<BasicResponse<WarmTipsEntity>>,  areaId: String
    ) {
        // Has the same shape as getLifeServiceData: a BasicResponse result, the callback passed
        // straight through, and device_type left to the service default.
        request(
            homeApiService.requestWarmTips(areaId)
            , lifecycleTransformer
            , callback
        )
    }
    /**
     * 获取用户添加的城市list
     */
    fun getUserCitys(
        lifecycleTransformer: LifecycleTransformer<BasicResponse<List<HotCityResponse.CityEntity>>>
        , callback: ResponseCallback<BasicResponse<List<HotCityResponse.CityEntity>>>
    ) {
        // No arguments are given, so the token is taken from SimpleLocalCache at the moment of
        // this call rather than when HomeApi was created.
        request(
            homeApiService.requestUserCitys()
            , lifecycleTransformer
            , callback
        )
    }

    /**
     * 添加用户城市
     */
    fun addUserCity(
        lifecycleTransformer: LifecycleTransformer<String>
        , callback: ResponseCallback<String>,  areaId: String, cityName: String
    ) {
        // The add endpoint returns a plain String body, so the callback is wrapped in
        // DefaultResponseParse with String as the target class, and the lifecycle transformer is
        // typed on String as well.
        request(
            homeApiService.requestAddUserCity(areaId, cityName)
            , lifecycleTransformer
            , DefaultResponseParse(callback, String::class.java)
        )
    }

    /**
     * 删除用户城市
     */
    fun deleteUserCity(
        lifecycleTransformer: LifecycleTransformer<String>
        , callback: ResponseCallback<String>,  cityId: Int
    ) {
        // cityId is sent as the numeric form field "id", which differs from the String area id
        // used when the city was added.
        request(
            homeApiService.requestDeleteUserCity(cityId)
            , lifecycleTransformer
            , DefaultResponseParse(callback, String::class.java)
        )
    }

    /**
     * 获取排表内容
     */
    fun getAirQualityRank(
        lifecycleTransformer: LifecycleTransformer<String>
        , callback: ResponseCallback<AirQualityRankEntity>, areaId: Int
    ) {
        // areaId is sent to the service as its "areaid" query value. The raw String body is parsed
        // into AirQualityRankEntity.
        request(
            homeApiService.requestAirQualityRank(areaId)
            , lifecycleTransformer
            , DefaultResponseParse(callback, AirQualityRankEntity::class.java)
        )
    }

    /**
     * 获取当前空气排表
     */
    fun getAirQualityRankPage(
        lifecycleTransformer: LifecycleTransformer<String>
        , callback: ResponseCallback<List<AirQualityRankEntity.AirlistEntity>> ,pageIndex :Int
    ) {
        // pageIndex is sent unchanged as the "page" query value, and DefaultListResponseParse
        // turns the String body into a list of AirlistEntity for the callback.
        request(
            homeApiService.requestAirQualityRankPage(pageIndex)
            , lifecycleTransformer
            , DefaultListResponseParse(callback, AirQualityRankEntity.AirlistEntity::class.java)
        )
    }
    /**
     * 获取当前降雨
     */
    fun getRainInfo(
        lifecycleTransformer: LifecycleTransformer<String>
        , callback: ResponseCallback<RainInfoResponse> ,areaId: String
    ) {
        // The rainfall response arrives as a String and is parsed into RainInfoResponse before the
        // callback receives it.
        request(
            homeApiService.requestRainInfo(areaId)
            , lifecycleTransformer
            , DefaultResponseParse(callback, RainInfoResponse::class.java)
        )
    }

    /**
     * 获取新闻链接
     */
    fun getNewsLink(
        lifecycleTransformer: LifecycleTransformer<String>
        , callback: ResponseCallback<NewsLinkEntity.likEntity>
    ) {
        // No parameters are sent, and the String body is parsed into NewsLinkEntity.likEntity.
        request(
            homeApiService.requestNewsLink()
            , lifecycleTransformer
            , DefaultResponseParse(callback, NewsLinkEntity .likEntity::class.java)
        )
    }
}

/*
 * Wraps the entrance endpoints of EntranceApiService so that callers get their results through a
 * ResponseCallback. Each method takes an Observable from the Retrofit service and passes it,
 * together with a lifecycle transformer, to the inherited request. Three endpoints return the raw
 * body as a String. Those go through a DefaultResponseParse built from the caller's callback and
 * the target entity class. getHotCity's endpoint is already typed as a BasicResponse, so its
 * callback is passed straight through.
 */
package com.oblefen.weather.entrance.model

import android.content.Context
import com.trello.rxlifecycle2.LifecycleTransformer
import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.basic.responseparse.DefaultResponseParse
import com.oblefen.weather.basic.widget.dialog.DefaultHttpProgress
import com.oblefen.weather.core.config.DomainConfig
import com.oblefen.weather.core.network.ApiRequest
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.core.network.request.HttpRequest
import com.oblefen.weather.entrance.model.entity.AdvertisementResponse
import com.oblefen.weather.entrance.model.entity.CheckVersionEntity
import com.oblefen.weather.entrance.model.entity.HotCityResponse

/**
 * A non-null context is wrapped in a DefaultHttpProgress for ApiRequest. With no context, the
 * superclass gets null.
 */
class EntranceApi(context: Context? = null) :
        ApiRequest(context?.let { DefaultHttpProgress(it) }) {
    // DomainConfig.currentApiDomain() is called only once, when this instance is constructed, so
    // the service keeps the domain that was current at that moment.
    private val entranceApiService = HttpRequest<EntranceApiService>().buildApiService(
            EntranceApiService::class.java, DomainConfig.currentApiDomain())

    /**
     * 获取版本更新信息
     * */
    fun checkVersion(lifecycleTransformer: LifecycleTransformer<String>,
                     callback: ResponseCallback<CheckVersionEntity>) {
        // requestCheckVersion is called with no argument, so device_type takes its default value.
        // The transformer is typed String to match the Observable's element type.
        request(entranceApiService.requestCheckVersion(), lifecycleTransformer,
                DefaultResponseParse(callback, CheckVersionEntity::class.java))
    }

    /**
     * 获取热门城市列表
     * @param lifecycleTransformer
     * @param callback 返回值为BasicResponse<HotCityResponse>结构
     * */
    fun getHotCity(
            lifecycleTransformer: LifecycleTransformer<BasicResponse<HotCityResponse>>,
            callback: ResponseCallback<BasicResponse<HotCityResponse>>) {
        request(entranceApiService.requestHotCity(), lifecycleTransformer, callback)
    }

    /**
     * 获取广告信息
     * */
    fun getAdvertisement(cityId: Int, advType: String,
                         lifecycleTransformer: LifecycleTransformer<String>,
                         callback: ResponseCallback<AdvertisementResponse>) {
        request(entranceApiService.requestAdvertisement(cityId, advType), lifecycleTransformer,
                DefaultResponseParse(callback, AdvertisementResponse::class.java))
    }

    /**
     * 获取广告开关信息
     * */
    fun getMobTechAdStatus(lifecycleTransformer: LifecycleTransformer<String>,
                           callback: ResponseCallback<AdvertisementResponse.MobTechStatusEntity>) {
        request(entranceApiService.requestMobTechAdStatus(), lifecycleTransformer,
                DefaultResponseParse(callback,
                        AdvertisementResponse.MobTechStatusEntity::class.java))
    }

}

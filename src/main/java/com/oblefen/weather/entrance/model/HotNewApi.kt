/*
 * Wraps the news feed endpoints of HotNewsApiService: the feed types, a feed list per type, a
 * feed's detail and the ad switch status. Each method hands the service's Observable and a
 * lifecycle transformer to the inherited request. The three feed endpoints are declared as
 * BasicResponse types, so their callbacks are passed straight through. The ad status endpoint
 * returns a String, which goes through DefaultResponseParse with
 * AdvertisementResponse.MobTechStatusEntity as the target class.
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
import com.oblefen.weather.entrance.model.entity.FeedDetailBean
import com.oblefen.weather.entrance.model.entity.FeedListBean
import com.oblefen.weather.entrance.model.entity.HotNewsEntitys

/**
 * With a context, the superclass gets a DefaultHttpProgress; without one, it gets null.
 */
class HotNewApi(context: Context? = null) :
        ApiRequest(context?.let { DefaultHttpProgress(it) }) {
    // The domain is read from DomainConfig once, at construction.
    private val hotNewsApiService = HttpRequest<HotNewsApiService>().buildApiService(
            HotNewsApiService::class.java, DomainConfig.currentApiDomain())

    /**
     * 获取新闻类型
     * @param lifecycleTransformer
     * @param callback
     * */
    fun getFeedType(lifecycleTransformer: LifecycleTransformer<BasicResponse<List<HotNewsEntitys>>>,
                    callback: ResponseCallback<BasicResponse<List<HotNewsEntitys>>>) {
        request(hotNewsApiService.getFeedType(), lifecycleTransformer, callback)
    }

    /**
     * 根据新闻类型ID获取新闻列表
     * */
    fun getFeedListByTypeId(
            lifecycleTransformer: LifecycleTransformer<BasicResponse<List<FeedListBean>>>,
            callback: ResponseCallback<BasicResponse<List<FeedListBean>>>,
            map: Map<String, String>) {
        // map is forwarded unchanged as the query parameters, and nothing here adds or checks
        // keys.
        request(hotNewsApiService.getFeedListByTypeId(map), lifecycleTransformer, callback)
    }

    /**
     * 根据新闻ID 获取新闻详情
     * */
    fun getFeedDetail(lifecycleTransformer: LifecycleTransformer<BasicResponse<FeedDetailBean>>,
                      callback: ResponseCallback<BasicResponse<FeedDetailBean>>,
                      map: Map<String, String>) {
        request(hotNewsApiService.getFeedDetail(map), lifecycleTransformer, callback)
    }

    /**
     * 获取广告开关信息
     * */
    fun getMobTechAdStatus(lifecycleTransformer: LifecycleTransformer<String>,
                           callback: ResponseCallback<AdvertisementResponse.MobTechStatusEntity>) {
        // Requests the same getStatus path as EntranceApi.getMobTechAdStatus and parses the result
        // in the same way.
        request(hotNewsApiService.requestMobTechAdStatus(), lifecycleTransformer,
                DefaultResponseParse(callback, AdvertisementResponse.MobTechStatusEntity::class.java))

    }
}

/*
 * Wraps the message endpoints of MsgApiService: a summary, marking all messages read, and a
 * message list. Each method passes the service's Observable and a matching lifecycle transformer
 * to the inherited request. Because each Observable's element type is a BasicResponse, callbacks
 * receive the typed response without a separate parser.
 */
package com.oblefen.weather.entrance.model

import android.content.Context
import com.trello.rxlifecycle2.LifecycleTransformer
import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.basic.widget.dialog.DefaultHttpProgress
import com.oblefen.weather.core.config.DomainConfig
import com.oblefen.weather.core.network.ApiRequest
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.core.network.request.HttpRequest
import com.oblefen.weather.entrance.model.entity.MsgEntity
import com.oblefen.weather.entrance.model.entity.MsgListBean

/**
 * A non-null context yields a DefaultHttpProgress for ApiRequest; otherwise null is passed.
 */
class MsgApi(context: Context? = null) :
        ApiRequest(context?.let { DefaultHttpProgress(it) }) {
    private val msgApiService = HttpRequest<MsgApiService>().buildApiService(
            MsgApiService::class.java, DomainConfig.currentApiDomain())

    /**
     * 获取消息摘要信息
     * @param lifecycleTransformer
     * @param callback
     * */
    fun getMessageSummary(lifecycleTransformer: LifecycleTransformer<BasicResponse<List<MsgEntity>>>,
                          callback: ResponseCallback<BasicResponse<List<MsgEntity>>>) {
        // All three form fields use their defaults, so the token and timestamp are read at the
        // moment this method is called.
        request(msgApiService.getMessageSummary(), lifecycleTransformer, callback)
    }

    /**
     * 标记所有消息已读
     * */
    fun setAllMessageReaded(lifecycleTransformer: LifecycleTransformer<BasicResponse<Any>>,
                            callback: ResponseCallback<BasicResponse<Any>>,
                            map: Map<String, String>) {
        // paraMap is passed by name so that token and device_type keep their defaults, while map
        // supplies the remaining query parameters.
        request(msgApiService.setAllMessageReaded(paraMap = map), lifecycleTransformer, callback)
    }

    /**
     * 获取消息列表
     * */
    fun getMsgList(lifecycleTransformer: LifecycleTransformer<BasicResponse<List<MsgListBean>>>,
                   callback: ResponseCallback<BasicResponse<List<MsgListBean>>>,
                   map: Map<String, String>) {
        request(msgApiService.getMsgList(paraMap = map), lifecycleTransformer, callback)
    }
}

/*
 * Receives the result of a request: onSuccess gets the data and onFailed gets a RequestException.
 */
package com.oblefen.weather.core.network.observer

import com.oblefen.weather.core.network.exception.RequestException

/**
 * 预设请求结果返回信息
 */
interface ResponseCallback<in Entity> {

    fun onSuccess(response: Entity?)

    fun onFailed(ex: RequestException)
}

/*
 * The default observer that ApiRequest creates. Its error override only calls the parent, so it
 * behaves like HttpObserver.
 */
package com.oblefen.weather.core.network.observer

/**
 * 默认的Observer实现
 */
class DefaultHttpObserver<Data>(
    callback: ResponseCallback<Data>,
    progress: HttpObserver.Progress?
) : HttpObserver<Data>(callback, progress) {

    override fun callbackError(message: String?) {
        super.callbackError(message)

    }


}

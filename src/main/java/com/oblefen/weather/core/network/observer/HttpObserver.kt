package com.oblefen.weather.core.network.observer

import com.oblefen.weather.core.network.exception.RequestException

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.SocketException
import java.net.SocketTimeoutException

import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

import retrofit2.HttpException

/**
 * @Description: 处理网络请求返回
 */
open class HttpObserver<Data>(private val callback: ResponseCallback<Data>,
                              private val progress: Progress?)
    : Observer<Data> {

    override fun onSubscribe(d: Disposable) {
        progress?.show()
    }

    /**
     * A non-null item goes to onSuccess. A null item reports the server error message instead.
     */
    override fun onNext(t: Data & Any) {
        t?.let {
            callback.onSuccess(it)
            return
        }
        callbackError("服务器响应异常")
    }

    override fun onError(e: Throwable) {
        // A RequestException passes as it is, keeping its code. Socket, SSL and HTTP status errors
        // all report one network message. Other errors pass their own message, which may be null.
        // The callback runs before progress is dismissed.
        if (e is RequestException) callback.onFailed(e)
        else if (isNetworkException(e))
            callbackError("网络环境异常") else callbackError(e.message)
        progress?.dismiss()
    }

    override fun onComplete() {
        progress?.dismiss()
    }

    /**
     * 使用符合[ResponseCallback.onFailed]的参数类型通知调用层
     */
    protected open fun callbackError(message: String?) {
        // The RequestException built here always has errorCode -1.
        callback.onFailed(RequestException(message))
    }

    private fun isNetworkException(e: Throwable): Boolean {
        return (e is SocketException
                || e is SocketTimeoutException
                || e is SSLException
                || e is SSLHandshakeException
                || e is HttpException)
    }

    interface Progress {
        fun show()

        fun dismiss()
    }
}

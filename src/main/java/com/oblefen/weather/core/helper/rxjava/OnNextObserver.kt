/*
 * Lets subclasses implement only onNext by giving subscribe, error and completion empty bodies.
 */
package com.oblefen.weather.core.helper.rxjava

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @Description: 只拦截onNext请求(简化使用的Observer)
 */
abstract class OnNextObserver<T> : Observer<T> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}

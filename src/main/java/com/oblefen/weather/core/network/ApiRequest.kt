/*
 * Base class for request classes. It passes an Observable through a lifecycle transformer,
 * subscribes and unsubscribes on the IO scheduler, and delivers results on the Android main
 * thread. The results go to an HttpObserver that is built from the caller's callback and the
 * optional progress indicator.
 */
package com.oblefen.weather.core.network

import com.trello.rxlifecycle2.LifecycleTransformer
import com.oblefen.weather.core.network.observer.DefaultHttpObserver
import com.oblefen.weather.core.network.observer.HttpObserver
import com.oblefen.weather.core.network.observer.ResponseCallback

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class ApiRequest(private val progress: HttpObserver.Progress? = null) {

    /**
     * 请求方式
     */
    protected fun <Entity> request(
        observable: Observable<Entity>, lifecycleTransformer: LifecycleTransformer<Entity>,
        callback: ResponseCallback<Entity>
    ) {
        // compose runs first, so the lifecycle binding wraps the source before the schedulers are
        // set.
        observable.compose(lifecycleTransformer)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(createHttpObserver(callback))

    }

    /**
     * 创建Rx被订阅的观察者，可以重写实现自定义
     */
    protected open fun <Entity> createHttpObserver(callback: ResponseCallback<Entity>)
            : HttpObserver<Entity> {
        return DefaultHttpObserver(callback, progress)
    }
}

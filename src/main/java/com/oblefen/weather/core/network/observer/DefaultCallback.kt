/*
 * Supplies a default onFailed for ResponseCallback and leaves onSuccess to subclasses.
 */
package com.oblefen.weather.core.network.observer

import com.oblefen.weather.basic.activity.BasicActivity
import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.core.network.exception.RequestException

/**
 * @Description: 默认回调
 */
abstract class DefaultCallback<Entity>(private val activity: BasicActivity? = null)
    : ResponseCallback<Entity> {

    override fun onFailed(ex: RequestException) {
        // The logged-out code clears the cached user and token, then finishes the activity. Any
        // other failure shows its message as a toast, and nothing is shown when the message or the
        // activity is null.
        if (ex.errorCode == BasicResponse.CODE_LOG_OUTED) {
            localLogout()
            activity?.finish()
        } else {
            ex.message?.let {
                activity?.toast(it)
            }
        }
    }

    /**
     * 本地登出
     */
    private fun localLogout() {
        val cache = SimpleLocalCache.instance()
        cache.clearCacheUser()
        cache.clearCachedUserToken()
    }
}

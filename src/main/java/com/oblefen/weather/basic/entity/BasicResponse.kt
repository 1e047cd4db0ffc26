/*
 * Holds a web response's status code, message and an optional data payload of type D.
 */
package com.oblefen.weather.basic.entity

/**
 * web动态响应基本类
 */
open class BasicResponse<D> {
    var code: Int = 0
    var msg: String = ""
    var data: D? = null

    companion object {
        const val CODE_SUCCESS = 1 //请求代码，成功
        const val CODE_LOG_OUTED = 10001 //请求代码，已退出，请重新登录
    }
}

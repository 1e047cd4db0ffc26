package com.oblefen.weather.core.network.exception

/**
 * @Description: 自定义业务异常
 */
open class RequestException(errorMsg: String?, val errorCode: Int = -1)
    : RuntimeException(errorMsg)

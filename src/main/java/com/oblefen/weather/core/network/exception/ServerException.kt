/*
 * A RequestException with a fixed server-response message and the default error code -1.
 */
package com.oblefen.weather.core.network.exception

class ServerException : RequestException("服务器响应异常")

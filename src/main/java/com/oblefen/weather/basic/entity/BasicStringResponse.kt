package com.oblefen.weather.basic.entity

/**
 * 简单的通过data类型获取字符串的entity
 */
class BasicStringResponse : BasicResponse<String>()

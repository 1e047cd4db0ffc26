/*
 * A tip with title, link and numeric type, plus string codes for tip actions.
 */
package com.oblefen.weather.home.model.entity

data class WarmTipsEntity(var title:String, var link:String, var type:Int) {
    companion object {
        const val OPEN_LINK = "0"
        const val SCROLL_TO_24_HOUR_WEATHER = "1"
        const val SCROLL_TO_TOMORROW_WEATHER_DETAIL = "2"
    }
}

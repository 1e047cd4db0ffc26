/*
 * Holds one link string, plus a mutable process-wide URL string.
 */
package com.oblefen.weather.home.model.entity

data class NewsLinkEntity(var data: likEntity){
    data class likEntity(var link:String = "")
    companion object{
        var LocalServerUrl = ""
    }
}

/*
 * Holds the avator and avator_display values returned after an image upload, each empty by
 * default.
 */
package com.oblefen.weather.mine.model

data class UploadUserImageResponse(
    var avator: String = "",
    var avator_display: String = ""
)

package com.oblefen.weather.core.config

/**
 * Ad places: serverId is sent to getAd as "id"; ttId is the Pangle code id of the same place.
 */
enum class AdIdEnum(val serverId: Int, val ttId: String) {
    SPLASHAD(1, "800000001"),
    SEARCHBANNER(2, "800000002"),
    HOTNEWAD(3, "800000003"),
    HOTNEWDETAILIST(4, "800000004"),
    HOTNEWDETAILBANNER(5, "800000005"),
    MINEBANNER(6, "800000006")
}

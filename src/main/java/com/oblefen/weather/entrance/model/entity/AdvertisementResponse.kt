/*
 * Models an ad response as a Status with two integer flags and a list of Advertisement items, each
 * with an id, name, link and image URLs; the companion constants name ad slot types and on/off
 * codes.
 */
package com.oblefen.weather.entrance.model.entity

data class AdvertisementResponse(
        var status: Status,
        var data: List<Advertisement>
) {
    companion object {
        const val ADV_TYPE_SPLASH = 2//启动页
        const val ADV_TYPE_BANNER_LIFE_SERVICE = 5//生活页tab下的banner
        const val ADV_TYPE_ZIXUN_LIFE_SERVICE = 10//生活页tab下的信息流
    }

    data class Status(
            var status: Int,
            var union_status: Int
    ){
        companion object {
            const val BETTER_ADV_STATUS_VISIBLE = 1//better广告 visible
            const val BETTER_ADV_STATUS_INVISIBLE = 2//better广告 invisible
        }
    }

    /**
     * imageurl is a list, so one ad can carry several image URLs.
     */
    data class Advertisement(
            var id: Int,
            var name: String,
            var link: String,
            var imageurl: List<String>
    )

    data class MobTechStatusEntity(
            var status: Int
    ) {
        companion object {
            const val STATUS_OPEN = 1 //打开
            const val STATUS_CLOSE = 2 //关闭
        }
    }
}

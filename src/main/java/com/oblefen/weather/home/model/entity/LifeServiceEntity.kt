/*
 * Holds one life-service item with its id, name, description, cover, type and link.
 */
package com.oblefen.weather.home.model.entity

data class LifeServiceEntity(
    var id: Int,
    var name: String,
    var describe: String,
    var cover: String,
    var type: String,
    var link: String
) {

    companion object {
        const val ID_WATCH_REWARD_VIDEO = 7 // 观看激励视频
    }
}

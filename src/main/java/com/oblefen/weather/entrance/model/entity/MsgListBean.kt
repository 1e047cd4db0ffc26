/*
 * Serializable message list row that reports its view type to a multi-type list adapter.
 */
package com.oblefen.weather.entrance.model.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class MsgListBean(
    val id: Int,
    val images: String,
    val intro: String,
    val link: String,
    val send_time: String,
    val title: String,
) :
    MultiItemEntity, Serializable {
    /**
     * Always reports TYPE_GONG_GAO (1); TYPE_SI_XIN (2) is never returned by this class.
     */
    override fun getItemType(): Int
        = TYPE_GONG_GAO

    companion object {
        const val TYPE_GONG_GAO = 1
        const val TYPE_SI_XIN = 2
    }
}

/*
 * Represents one feed entry, either an article with optional images or an entry holding a
 * TTNativeExpressAd. getItemType gives the multi-type adapter its layout: the ad's image mode
 * decides when an ad is set, otherwise the image count does.
 */
package com.oblefen.weather.entrance.model.entity

import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

class FeedListBean(
        var description: String?,
        var id: Long,
        var images: List<String>?,
        var publishtime: String?,
        var source: String?,
        var title: String?,
        var typeid: Int
) : MultiItemEntity, Serializable {
    /**
     * Article types 0 and 7 do not collide with ad types 1 to 6, so each returned view type is
     * distinct.
     */
    companion object {
        const val TYPE_1_PIC = 0
        const val TYPE_3_PIC = 7
        const val ITEM_VIEW_TYPE_GROUP_PIC_AD = 1
        const val ITEM_VIEW_TYPE_SMALL_PIC_AD = 2
        const val ITEM_VIEW_TYPE_LARGE_PIC_AD = 3
        const val ITEM_VIEW_TYPE_VIDEO = 4
        const val ITEM_VIEW_TYPE_VERTICAL_IMG = 5
        const val ITEM_VIEW_TYPE_VIDEO_VERTICAL = 6
    }

    /**
     * Fills nulls and zeros; such an entry reports TYPE_1_PIC until ttNativeExpressAd is assigned.
     */
    constructor() : this(null, 0, null, null, null, null, 0)

    var ttNativeExpressAd: TTNativeExpressAd? = null

    override fun getItemType(): Int {
        // maps the ad's image mode to an item view type
        return ttNativeExpressAd?.run {
            when (imageMode) {
                TTAdConstant.IMAGE_MODE_LARGE_IMG -> {
                    ITEM_VIEW_TYPE_LARGE_PIC_AD  // 大图
                }
                TTAdConstant.IMAGE_MODE_SMALL_IMG -> {
                    ITEM_VIEW_TYPE_SMALL_PIC_AD // 小图
                }
                TTAdConstant.IMAGE_MODE_GROUP_IMG -> {
                    ITEM_VIEW_TYPE_GROUP_PIC_AD
                }
                TTAdConstant.IMAGE_MODE_VIDEO -> {
                    ITEM_VIEW_TYPE_VIDEO
                }
                TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL -> {
                    ITEM_VIEW_TYPE_VIDEO_VERTICAL
                }
                TTAdConstant.IMAGE_MODE_VERTICAL_IMG -> {
                    ITEM_VIEW_TYPE_VERTICAL_IMG
                }
                else -> {
                    ITEM_VIEW_TYPE_GROUP_PIC_AD
                }
            }
        } ?: when {
            images?.size == 3 -> {
                TYPE_3_PIC
            }
            else -> {
                TYPE_1_PIC
            }
        }

    }
}

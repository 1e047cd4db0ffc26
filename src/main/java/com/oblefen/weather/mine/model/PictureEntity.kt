/*
 * Describes one entry in a multi-type list; getItemType returns type to mark a camera cell or a
 * picture.
 */
package com.oblefen.weather.mine.model

import com.chad.library.adapter.base.entity.MultiItemEntity

class PictureEntity : MultiItemEntity {

    override fun getItemType(): Int {
        return type
    }

    companion object {
        const val ITEM_TYPE_CAMERA: Int = 0
        const val ITEM_TYPE_PICTURE: Int = 1
    }

    /**
     * New entries are pictures unless set to ITEM_TYPE_CAMERA.
     */
    var type: Int = ITEM_TYPE_PICTURE

    var path: String = ""
}

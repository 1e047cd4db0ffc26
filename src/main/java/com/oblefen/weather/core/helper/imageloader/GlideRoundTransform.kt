/*
 * A Glide transformation that rounds corners through TransformationUtils using a radius fixed in
 * the constructor. The radius is converted from dp to whole pixels with the system density. The
 * same pixel radius feeds the disk cache key, equals and hashCode, so instances with equal pixel
 * radius share cached results and different radii get different keys.
 */
package com.oblefen.weather.core.helper.imageloader

import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Rounds the corners of a loaded image. radius is in dp.
 */
class GlideRoundTransform(radius: Int) : BitmapTransformation() {

    /**
     * The result is truncated: 5dp at density 2.75 gives 13 px, not 14.
     */
    private val radiusPx = (Resources.getSystem().displayMetrics.density * radius).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // outWidth and outHeight are not used; the bitmap keeps its size and only its corners
        // change.
        return TransformationUtils.roundedCorners(pool, toTransform, radiusPx)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("GlideRoundTransform$radiusPx".toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is GlideRoundTransform && other.radiusPx == radiusPx

    override fun hashCode(): Int = "GlideRoundTransform".hashCode() + radiusPx
}

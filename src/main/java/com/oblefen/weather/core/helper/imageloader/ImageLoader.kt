/*
 * Loads images with Glide into an ImageView from a URL, a resource id, a local file path or a
 * Drawable, starting each request from the view's own context. Each method builds one request,
 * applies either a center-crop or circle-crop option object from the private factories or a
 * GlideRoundTransform, and then targets the view. The local and circle variants take a skipMemory
 * flag. When it is true, both the memory cache and the disk cache are skipped. When it is false,
 * which is the default, Glide's automatic disk strategy is used.
 */
package com.oblefen.weather.core.helper.imageloader

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.oblefen.weather.R

object ImageLoader {
    /**
     * 加载网络图片到imageView
     */
    fun loadImgToView(imgUrl: String, imgView: ImageView) {
        Glide.with(imgView.context)
            .load(imgUrl)
            .apply(createDefaultOptions())
            .into(imgView)
    }
    /**
     * 加载资源图片到imageView
     */
    fun loadImgToView(imgRes: Int, imgView: ImageView) {
        Glide.with(imgView.context)
            .load(imgRes)
            .apply(createDefaultOptions())
            .into(imgView)
    }
    /**
     * 加载本地图片
     */
    fun loadLocalImgToView(absPath: String, imgView: ImageView, skipMemory: Boolean = false) {
        Glide.with(imgView.context)
            .load("file://$absPath")
            .apply(createDefaultOptions()
                .skipMemoryCache(skipMemory)
                .diskCacheStrategy(if (skipMemory)
                    DiskCacheStrategy.NONE else DiskCacheStrategy.AUTOMATIC)
            )
            .into(imgView)
    }

    /**
     * 加载本地图片 - 圆形
     */
    fun loadLocalCircleImgToView(absPath: String, imgView: ImageView, skipMemory: Boolean = false) {
        Glide.with(imgView.context)
            .load("file://$absPath")
            .apply(createCropCircleOptions()
                .skipMemoryCache(skipMemory)
                .diskCacheStrategy(if (skipMemory)
                    DiskCacheStrategy.NONE else DiskCacheStrategy.AUTOMATIC)
            )
            .into(imgView)
    }

    /**
     * 加载网上图片 - 圆形
     */
    fun loadCircleImgToView(imgUrl: String, imgView: ImageView, skipMemory: Boolean = false) {
        Glide.with(imgView.context)
            .load(imgUrl)
            .apply(createCropCircleOptions()
                .skipMemoryCache(skipMemory)
                .diskCacheStrategy(if (skipMemory)
                    DiskCacheStrategy.NONE else DiskCacheStrategy.AUTOMATIC)
            )
            .into(imgView)
    }

    /**
     * 加载资源图片 - 圆形
     */
    fun loadCircleImgToView(imgRes: Int, imgView: ImageView, skipMemory: Boolean = false) {
        Glide.with(imgView.context)
            .load(imgRes)
            .apply(createCropCircleOptions()
                .skipMemoryCache(skipMemory)
                .diskCacheStrategy(if (skipMemory)
                    DiskCacheStrategy.NONE else DiskCacheStrategy.AUTOMATIC)
            )
            .into(imgView)
    }

    /**
     * 加载网络图片 - 圆角
     */
    fun loadRoundedCornersToView(imgUrl: String, imgView: ImageView, radius: Int) {
        // Only GlideRoundTransform is applied here, with no center crop and no cache settings, so
        // the corner radius is the only change to the default request.
        Glide.with(imgView.context)
            .load(imgUrl)
            .apply(RequestOptions().transform(GlideRoundTransform(radius)))
            .into(imgView)
    }
    /**
     * 加载本地图片 - 圆角
     */
    fun loadRoundedCornersToView(image: Drawable, imgView: ImageView, radius: Int) {
        Glide.with(imgView.context)
            .load(image)
            .apply(RequestOptions().transform(GlideRoundTransform(radius)))
            .into(imgView)
    }

    /**
     * Unlike loadImgToView, no crop is applied. error_pic serves both as the placeholder while
     * loading and as the image shown when loading fails.
     */
    fun loadImg(imgUrl: String, imgView: ImageView) {
        Glide.with(imgView.context)
            .load(imgUrl)
            .error(R.mipmap.error_pic)
            .placeholder(R.mipmap.error_pic)
            .into(imgView)
    }


    /**
     * 默认的ImageView图片裁剪配置
     */
    private fun createDefaultOptions(): RequestOptions {
        // A new object is returned on each call, so the cache flags that callers chain onto it do
        // not leak into other requests.
        return RequestOptions()
            .centerCrop()
    }

    private fun createCropCircleOptions(): RequestOptions {
        return RequestOptions().circleCrop()
    }
}

/*
 * Loads an image URL into an ImageView with Glide, showing the error_pic mipmap while loading and
 * when loading fails.
 */
package com.oblefen.weather.core.helper.imageloader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.oblefen.weather.R;

public class GlideUtils {

    public static void loadImg(String url, ImageView imageView) {
        Glide.with(imageView.getContext())
                .load(url)
                .error(R.mipmap.error_pic)
                .placeholder(R.mipmap.error_pic)
                .into(imageView);
    }
}

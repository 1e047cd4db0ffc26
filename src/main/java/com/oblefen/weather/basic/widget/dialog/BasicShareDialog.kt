/*
 * Base for dialogs that share a bitmap to a social platform. shareImageToPlatform picks the route.
 * On Android Q and later, QQ and QZone go straight to the Tencent SDK after the bitmap is saved as
 * a local PNG file. Every other case goes through the Umeng ShareAction. Both routes show a share
 * toast on success and dismiss the dialog on cancel or error, and the Umeng route also dismisses
 * as soon as sharing starts.
 */
package com.oblefen.weather.basic.widget.dialog

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import com.umeng.qq.tencent.IUiListener
import com.umeng.qq.tencent.Tencent
import com.umeng.qq.tencent.UiError
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.BasicActivity
import com.oblefen.weather.core.config.FilePathConfig
import java.io.FileOutputStream

/**
 * Default share basicDialog
 *
 */
abstract class BasicShareDialog constructor(context: BasicActivity) : BasicDialog(context) {

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun shareToQQWithImage(
        image: Bitmap, isQZone: Boolean
    ) {
        // Writes the bitmap as PNG to the file from FilePathConfig, where the quality value has no
        // effect; if writing fails, the trace is printed and the share still goes ahead with that
        // path.
        FilePathConfig.getShareImageLocalFile().also {
            try {
                FileOutputStream(it).use { out -> image.compress(Bitmap.CompressFormat.PNG, 100, out) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val params = Bundle().apply {
                // QZone takes the path as a string list under imageLocalUrl, while QQ takes it as
                // a single string along with a req_type entry.
                if (isQZone) {
                    putStringArrayList("imageLocalUrl", arrayListOf(it.absolutePath))
                } else {
                    putInt("req_type", 5)
                    putString("imageLocalUrl", it.absolutePath)
                }
            }
            val shareListener = object : IUiListener {
                override fun onComplete(response: Any?) {
                    activityContext.toast(R.string.tips_share)
                }

                override fun onCancel() {
                    dismiss()
                }

                override fun onError(error: UiError?) {
                    dismiss()
                }
            }
            // A Tencent instance is created for each share, with the activity as context for both
            // the instance and the share call.
            Tencent.createInstance("YOUR_QQ_APP_ID", activityContext).run {
                if (isQZone) {
                    shareToQzone(activityContext, params, shareListener)
                } else {
                    shareToQQ(activityContext, params, shareListener)
                }
            }
        }
    }

    protected fun shareImageToPlatform(
        platform: SHARE_MEDIA,
         bitmap: Bitmap
    ) {
        when (platform) {
            // Example: QZONE on API 29 goes to shareToQQWithImage with isQZone true, while QZONE
            // on API 28 falls through to shareImage.
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                shareToQQWithImage(bitmap, platform == SHARE_MEDIA.QZONE)
            } else {
                shareImage(platform, bitmap)
            }
            else -> shareImage(platform, bitmap)
        }
    }

    private fun shareImage(platform: SHARE_MEDIA, bitmap: Bitmap) {
        UMImage(activityContext, bitmap).also {
            // image设置缩略图
            it.thumb = it
            ShareAction(activityContext).setPlatform(platform)
                .withMedia(it)
                .setCallback(object : UMShareListener {
                    override fun onResult(media: SHARE_MEDIA?) {
                        activityContext.toast(R.string.tips_share)
                    }

                    override fun onCancel(media: SHARE_MEDIA?) {
                        dismiss()
                    }

                    override fun onError(media: SHARE_MEDIA?, throwable: Throwable?) {
                        dismiss()
                    }

                    // Dismissing on start closes the dialog when sharing begins, so the later
                    // onResult toast appears after the dialog is gone.
                    override fun onStart(media: SHARE_MEDIA?) {
                        dismiss()
                    }
                })
                .share()
        }
    }
}

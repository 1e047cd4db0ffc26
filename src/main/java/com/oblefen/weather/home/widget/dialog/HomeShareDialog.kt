/*
 * Shows a bitmap of the weather screen in a dialog and shares it to a chosen social platform
 * through the Umeng share SDK. The caller passes the bitmap with setData before show. Show puts
 * the bitmap in the preview image and plays the enter animations. Each platform button builds a
 * UMImage from that same bitmap, starts a ShareAction and logs a Home_Share analytics event with
 * the platform label. Every close goes through the overridden dismiss, which plays exit animations
 * and closes the window only when the share board's animation ends.
 */
package com.oblefen.weather.home.widget.dialog

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.BasicActivity
import com.oblefen.weather.basic.widget.dialog.BasicDialog

// 天气分享
class HomeShareDialog(context: BasicActivity) : BasicDialog(context) {

    override val mLayoutRes = R.layout.dialog_home_share
    private val activity get() = activityContext
    /**
     * Null until setData is called, and read both when the dialog shows and on each share, so
     * setData must come before show for the preview to have an image.
     */
    private var mWeatherImage: Bitmap? = null

    fun setData(weatherImage: Bitmap) {
        mWeatherImage = weatherImage
    }

    override fun onContentReady(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 及以上隐藏QQ分享
            findViewById<TextView>(R.id.tv_qq).visibility = View.GONE
            findViewById<TextView>(R.id.tv_qq_zone).visibility = View.GONE
        }
        observeShare()
        observeCancel()
    }

    private fun observeShare() {
        // Each button starts the share first and then records the analytics event, using the
        // platform's display label as the event value.
        findViewById<TextView>(R.id.tv_wechat).setOnClickListener {
            shareToPlatform(SHARE_MEDIA.WEIXIN)
            MobclickAgent.onEvent(activity, "Home_Share", "微信")
        }
        findViewById<TextView>(R.id.tv_friend).setOnClickListener {
            shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
            MobclickAgent.onEvent(activity, "Home_Share", "朋友圈")
        }
        findViewById<TextView>(R.id.tv_qq).setOnClickListener {
            shareToPlatform(SHARE_MEDIA.QQ)
            MobclickAgent.onEvent(activity, "Home_Share", "QQ")
        }
        findViewById<TextView>(R.id.tv_qq_zone).setOnClickListener {
            shareToPlatform(SHARE_MEDIA.QZONE)
            MobclickAgent.onEvent(activity, "Home_Share", "QQ空间")
        }

    }

    private fun shareToPlatform(platform: SHARE_MEDIA) {
        // The same bitmap is used as both the shared image and its own thumbnail.
        val umImage = UMImage(activity, dumpWeather())
        umImage.setThumb(umImage)
        ShareAction(activity)
                .setPlatform(platform)
                .withMedia(umImage)
                .setCallback(object : UMShareListener {
                    // A successful share only shows a toast, because the dialog has already begun
                    // closing in onStart.
                    override fun onResult(shareMedia: SHARE_MEDIA?) {
                        activity.toast(R.string.tips_share)
                    }

                    override fun onCancel(shareMedia: SHARE_MEDIA?) {
                        dismiss()
                    }

                    override fun onError(shareMedia: SHARE_MEDIA?, throwable: Throwable?) {
                        dismiss()
                    }

                    // Dismissal starts as soon as the share launches, so the dialog animates away
                    // while the target app opens.
                    override fun onStart(shareMedia: SHARE_MEDIA?) {
                        dismiss()
                    }

                }).share()
    }

    // 拿到天气界面
    private fun dumpWeather(): Bitmap? {
        return mWeatherImage
    }

    private fun observeCancel() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun show() {
        // The views are filled and animated only after super.show() has put the dialog on screen.
        super.show()
        setViewData()
        enterAnimation()
    }

    /**
     * The weather preview slides in from the top and the share board from the bottom, each with
     * its own animation resource.
     */
    private fun enterAnimation() {
        findViewById<LinearLayout>(R.id.ll_weather_info)
                .startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_top_in))
        findViewById<LinearLayout>(R.id.ll_share_board)
                .startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in))
    }

    private fun setViewData() {
        findViewById<RoundedImageView>(R.id.iv_share_imag).setImageBitmap(mWeatherImage)
    }

    /**
     * Overridden so that every close path, including cancel and the share callbacks, plays the
     * exit animations before the window goes away.
     */
    override fun dismiss() {
        findViewById<LinearLayout>(R.id.ll_weather_info)
                .startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_top_out))
        val anim = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out)

        // Only the share board's animation has this listener, so the dialog closes when that
        // animation ends, whatever the top animation is doing.
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                superDismiss()
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        findViewById<LinearLayout>(R.id.ll_share_board).startAnimation(anim)
    }

    /**
     * Inside the anonymous listener, a plain super call would refer to the listener's own
     * supertype, so this helper is what reaches BasicDialog.dismiss.
     */
    private fun superDismiss() {
        super.dismiss()
    }
}

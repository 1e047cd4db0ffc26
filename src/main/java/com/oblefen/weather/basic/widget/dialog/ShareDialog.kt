/*
 * Wires four buttons of dialog_web_share to the Umeng share API; each sends a UMWeb built from the
 * constructor's url and title to its platform, and the cancel button only closes the dialog. Each
 * tap builds a fresh ShareAction on the hosting activity and starts it with share(). The callback
 * closes the board when sharing starts, fails or is cancelled, and shows a toast when a result is
 * reported.
 */
package com.oblefen.weather.basic.widget.dialog

import android.os.Bundle
import android.widget.TextView
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.BasicActivity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

/**
 * Share board for a web page: sends its link and title to WeChat, Moments, QQ or QZone.
 */
class ShareDialog(
    context: BasicActivity,
    private val webUrl: String,
    private val webTitle: String
) : BasicShareDialog(context) {

    override val mLayoutRes: Int = R.layout.dialog_web_share

    override fun onContentReady(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_wechat).setOnClickListener { shareWebToPlatform(SHARE_MEDIA.WEIXIN) }
        findViewById<TextView>(R.id.tv_friend).setOnClickListener { shareWebToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE) }
        findViewById<TextView>(R.id.tv_qq).setOnClickListener { shareWebToPlatform(SHARE_MEDIA.QQ) }
        findViewById<TextView>(R.id.tv_qq_zone).setOnClickListener { shareWebToPlatform(SHARE_MEDIA.QZONE) }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    private fun shareWebToPlatform(platform: SHARE_MEDIA) {
        // A new UMWeb is built on each tap, and its title is set before withMedia attaches it.
        val web = UMWeb(webUrl)
        web.setTitle(webTitle)
        ShareAction(activityContext).setPlatform(platform)
            .withMedia(web)
            .setCallback(object : UMShareListener {
                override fun onStart(media: SHARE_MEDIA?) {
                    // The board closes as soon as the share starts, so onResult does not dismiss
                    // it and toasts through the activity instead.
                    dismiss()
                }

                override fun onResult(media: SHARE_MEDIA?) {
                    activityContext.toast(R.string.tips_share)
                }

                override fun onError(media: SHARE_MEDIA?, throwable: Throwable?) {
                    dismiss()
                }

                override fun onCancel(media: SHARE_MEDIA?) {
                    dismiss()
                }
            })
            .share()
    }
}

/*
 * Loads a banner express ad through the ad SDK, keeps the first ad returned and renders it. The ad
 * is handed to the caller only after rendering succeeds. createAdSlot derives the requested sizes
 * from the screen width. detach destroys the held ad, so it belongs to the host's teardown.
 */
package com.oblefen.weather.core.advertisement

import android.content.Context
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

class TTADAdvertisementService(
    private val context: Context?,
    private val codeId: String,
    private val advCount: Int = 1
) {
    private val mTag = TTADAdvertisementService::class.java.simpleName

    private var mTTNativeExpressAd: TTNativeExpressAd? = null

    /**
     * Created on the first load. If the SDK throws, it stays null and loadBannerAdv does nothing.
     */
    private val mTTAdNative: TTAdNative? by lazy {
        try {
            TTAdSdk.getAdManager().createAdNative(context)
        } catch (e: Exception) {
            null
        }
    }

    fun loadBannerAdv(whenRenderSuccess: (TTNativeExpressAd) -> Unit) {
        mTTAdNative?.apply {
            loadBannerExpressAd(createAdSlot(), object : TTAdNative.NativeExpressAdListener {
                override fun onError(p0: Int, p1: String?) {

                }

                // A null or empty list is ignored. Only the first ad is kept, even when advCount
                // asks for more.
                override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                    if (null != ads) {
                        if (ads.isEmpty()) {
                            return
                        }
                        mTTNativeExpressAd = ads[0]
                        mTTNativeExpressAd?.apply { setRenderSuccessCallback(this, whenRenderSuccess) }
                        mTTNativeExpressAd?.render()
                    }
                }
            })
        }
    }

    private fun setRenderSuccessCallback(
        ttNativeExpressAd: TTNativeExpressAd,
        function: (TTNativeExpressAd) -> Unit
    ) {
        ttNativeExpressAd.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
            override fun onAdDismiss() {

            }

            override fun onAdClicked(p0: View?, p1: Int) {
            }

            override fun onAdShow(p0: View?, p1: Int) {
            }

            override fun onRenderFail(p0: View?, p1: String?, p2: Int) {

            }

            // The callback fires only when a view is delivered, and it receives the ad object
            // rather than the view.
            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                view?.apply { function(ttNativeExpressAd) }
            }
        })
    }

    /**
     * With a null context the width falls back to 1080, but px2dp then returns 0. For example,
     * 1080 px at density 3.0 requests a view of about 323.8 by 180.5 dp and an image of 1080 by
     * 540 px.
     */
    private fun createAdSlot(): AdSlot {
        val screenWidth = context?.resources?.displayMetrics?.widthPixels ?: 1080
        return AdSlot.Builder()
            .setCodeId(codeId)
            .setAdCount(advCount)
            .setExpressViewAcceptedSize(
                px2dp(screenWidth - 110f),
                px2dp(screenWidth / 2f)
            )
            .setImageAcceptedSize(screenWidth, screenWidth / 2)
            .build()
    }

    private fun px2dp(pxValue: Float): Float {
        val scale = context?.resources?.displayMetrics?.density ?: return 0F
        // Adds 0.5 after dividing by density; the result stays a Float, so nothing is rounded.
        return pxValue / scale + 0.5f
    }

    fun detach() {
        // Clearing the field after destroy makes a repeated detach do nothing.
        mTTNativeExpressAd?.destroy()
        mTTNativeExpressAd = null
    }
}

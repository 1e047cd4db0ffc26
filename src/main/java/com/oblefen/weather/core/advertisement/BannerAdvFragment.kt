/*
 * Shows a brand banner advertisement inside a host container, and removes itself when there is
 * nothing to show or the user closes it. The companion helpers add the fragment with a brand id
 * and a union id in its arguments. Once content is ready, the root is hidden, the close label is
 * wired and the brand ad is requested through EntranceApi. A usable image reveals the banner and
 * makes it clickable. Failed responses and the UnifiedBannerADListener no-ad and close callbacks
 * remove it through detachHost.
 */
package com.oblefen.weather.core.advertisement

import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.comm.util.AdError
import com.trello.rxlifecycle2.LifecycleTransformer
import com.umeng.analytics.MobclickAgent
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.BasicActivity
import com.oblefen.weather.basic.activity.WebActivity
import com.oblefen.weather.basic.fragment.BasicFragment
import com.oblefen.weather.core.helper.imageloader.ImageLoader
import com.oblefen.weather.core.network.observer.DefaultCallback
import com.oblefen.weather.core.record.NNLogger
import com.oblefen.weather.entrance.model.EntranceApi
import com.oblefen.weather.entrance.model.entity.AdvertisementResponse

class BannerAdvFragment : BasicFragment(), UnifiedBannerADListener {


    companion object {
        private const val ID_UNION = "unionId"
        private const val ID_BRAND = "brandId"

        /**
         * For an activity host the banner goes into its supportFragmentManager, by default into
         * fl_container.
         */
        fun touchToHost(host: BasicActivity, brandId: Int, unionId: String, containerId: Int = R.id.fl_container) {
            touch(brandId, unionId, host.supportFragmentManager, containerId)
        }

        /**
         * For a fragment host the banner goes into its childFragmentManager, which is the manager
         * detachHost reaches through parentFragment.
         */
        fun touchToHost(host: BasicFragment, brandId: Int, unionId: String, containerId: Int = R.id.fl_container) {
            touch(brandId, unionId, host.childFragmentManager, containerId)
        }

        /**
         * commitAllowingStateLoss keeps this from throwing after the host has saved its state, but
         * then the added banner may not survive a restore.
         */
        private fun touch(brandId: Int, unionId: String, fm: FragmentManager, containerId: Int) {
            val adv = BannerAdvFragment()
            val bundle = Bundle().apply {
                putInt(ID_BRAND, brandId)
                putString(ID_UNION, unionId)
            }
            adv.arguments = bundle
            fm.beginTransaction()
                .add(containerId, adv)
                .commitAllowingStateLoss()
        }

    }

    private val mTag: String = "BannerAdvFragment"

    override fun getMLayoutRes() = R.layout.fragment_adv_banner

    private val mEntranceApi by lazy { EntranceApi() }

    override fun onContentReady(savedInstanceState: Bundle?) {
        // The banner stays hidden until an image is shown or onADReceive fires, so an empty or
        // failed load takes no space.
        mRootView?.visibility = View.GONE
        observeAdvClose()
        loadBannerAdvertisement()
    }

    private fun observeAdvClose() {
        requireView().findViewById<TextView>(R.id.tv_adv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The banner container is emptied before the fragment itself is removed.
                    requireView().findViewById<LinearLayout>(R.id.ll_adv).removeAllViews()
                    detachHost()
                }
            })
    }

    /**
     * Removes this fragment from the parent fragment's child manager if there is a parent, else
     * from the activity's manager. If it has neither, nothing happens.
     */
    private fun detachHost() {
        if (parentFragment != null) {
            parentFragment!!.childFragmentManager
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss()
        } else if (getActivity() != null) {
            activity!!.supportFragmentManager
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss()
        }
    }

    private fun loadBannerAdvertisement() {
        arguments?.run {
            // A missing brand id reads as -1. Any id of zero or below skips the request, leaving
            // the fragment attached but hidden.
            val brandId = getInt(ID_BRAND, -1)
            if (brandId > 0) {
                val unionId = getString(ID_UNION, "")
                // bindToLifecycle ties the request to this fragment's lifecycle.
                loadBannerAdvertisement(brandId, unionId, bindToLifecycle())
            }
        }
    }

    private fun loadBannerAdvertisement(
        advType: Int,
        unionId: String,
        lifecycle: LifecycleTransformer<String>
    ) {
        mEntranceApi.getAdvertisement(LocationService.areaId, advType.toString(),
            lifecycle, object : DefaultCallback<AdvertisementResponse>() {
                override fun onSuccess(response: AdvertisementResponse?) {
                    response?.run {
                        // Example: status.status 1 shows the first item. status.status 0 with
                        // union_status 1 keeps the fragment attached and hidden. A null status, or
                        // any other union_status, detaches it.
                        val valid = status != null && status!!.status == 1
                        if (valid) {
                            data?.run {
                                // An empty data list leaves the fragment hidden but still
                                // attached.
                                if (isNotEmpty()) {
                                    val item = get(0)
                                    // Only the first image of the first item is used. An item
                                    // without images yields "", which showAdvertisement ignores.
                                    val imgUrl = item.imageurl.run {
                                        if (isNotEmpty()) {
                                            get(0)
                                        } else ""
                                    }
                                    showAdvertisement(imgUrl, item.link)
                                }
                            }
                        } else {
                            if (status == null || status?.union_status != 1) detachHost()
                        }
                    }
                }
            })
    }


    private fun showAdvertisement(imgUrl: String, redirectUrl: String?) {
        // With an empty URL neither the image nor the click listener is set, and the root stays
        // hidden.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.loadRoundedCornersToView(
                imgUrl,
                requireView().findViewById(R.id.iv_adv), 4
            )
            // The click handler is wired only once an image exists, so the hidden view never opens
            // a page.
            observeAdvClick(redirectUrl)

            mRootView?.visibility = View.VISIBLE
        }
    }

    private fun observeAdvClick(redirectUrl: String?) {
        requireView().findViewById<ImageView>(R.id.iv_adv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // A null or empty link makes the click do nothing: no page opens and no
                    // analytics event is sent.
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        val bundle = Bundle()
                        bundle.putString(WebActivity.WEB_URL, redirectUrl)
                        startActivity(WebActivity::class.java, bundle)

                        MobclickAgent.onEvent(
                            context,
                            "Advertisement_7_PersonalCenter_BigPicture",
                            "品牌广告"
                        )
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onADCloseOverlay() {
        NNLogger.i("onADCloseOverlay 浮层关闭时调用")
    }

    override fun onADExposure() {
        NNLogger.i("${mTag}onADExposure 当广告曝光时发起的回调")
    }

    override fun onADClosed() {
        NNLogger.i("${mTag}onADClosed 当广告关闭时调用")
        // Closing the SDK banner removes the whole fragment, not just its view.
        detachHost()
    }

    override fun onADLeftApplication() {
        NNLogger.i("${mTag}onADLeftApplication 由于广告点击离开 ")
    }

    override fun onADOpenOverlay() {
        NNLogger.i("${mTag}onADOpenOverlay 当广告打开浮层时调用")
    }

    override fun onNoAD(adError: AdError?) {
        NNLogger.i("${mTag}onNoAD 广告加载失败移除依赖" + adError)
        // When the SDK has no ad, the fragment is removed rather than left hidden.
        detachHost()
    }

    override fun onADReceive() {
        NNLogger.i("${mTag}onADReceive 广告加载成功")
        try {
            requireView().findViewById<LinearLayout>(R.id.ll_adv).removeAllViews()
        } catch (ignored: Exception) {
            // view may already be gone
        }
        // The root is shown even if clearing ll_adv failed, because mRootView is null-checked on
        // its own.
        mRootView?.visibility = View.VISIBLE
    }

    override fun onADClicked() {
        NNLogger.i("${mTag}onADClicked 广告点击时发起的回调")
    }

    /**
     * 设置广告条的宽、高
     */
    fun getUnifiedBannerLayoutParams(): ViewGroup.LayoutParams {
        val size = Point()
        // With no activity, size stays at 0 by 0, so both dimensions come out 0.
        activity?.run { windowManager?.defaultDisplay?.getSize(size) }

        // The height is the width divided by 6.4 and rounded. Example: 1080 px wide gives 168.75,
        // which becomes 169 px.
        return ViewGroup.LayoutParams(
            size.x,
            Math.round(size.x.toFloat() / 6.4f)
        )
    }
}

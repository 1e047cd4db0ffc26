/*
 * Binds a mixed feed of news rows and express ads into a RecyclerView. The init block maps each
 * view type to a layout, and convert fills each row by its type. For ad rows, bindData attaches a
 * dislike callback and, for download-type ads, a download listener. The holder-to-listener map is
 * shared state: each new bind overwrites its holder's entry, and every listener checks that it is
 * still that entry before reacting. As a result, only the latest ad bound to a holder reports
 * download events.
 */
package com.oblefen.weather.ui.hot

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.PersonalizationPrompt
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.oblefen.weather.R
import com.oblefen.weather.ad.DislikeDialog
import com.oblefen.weather.core.WeatherApp
import com.oblefen.weather.core.helper.imageloader.ImageLoader
import com.oblefen.weather.entrance.model.entity.FeedListBean

import java.util.WeakHashMap

class FeedListListAdpater(data: List<FeedListBean>) :
    BaseMultiItemQuickAdapter<FeedListBean, BaseViewHolder>(data) {

    /**
     * Weak keys let the entry go once its holder is garbage-collected. The value is the listener
     * most recently registered for that holder, which isValid compares against.
     */
    private val mTTAppDownloadListenerMap: MutableMap<BaseViewHolder, TTAppDownloadListener> =
        WeakHashMap<BaseViewHolder, TTAppDownloadListener>()

    init {
        // Type 0 binds one image and type 7 binds three. Types 1 to 6 share the express ad layout,
        // so they all fall to the else branch of convert.
        addItemType(0, R.layout.feedlist_item_layout)
        addItemType(7, R.layout.feedlist_item_layout_3)
        addItemType(1, R.layout.listitem_ad_native_express)
        addItemType(2, R.layout.listitem_ad_native_express)
        addItemType(3, R.layout.listitem_ad_native_express)
        addItemType(4, R.layout.listitem_ad_native_express)
        addItemType(5, R.layout.listitem_ad_native_express)
        addItemType(6, R.layout.listitem_ad_native_express)
    }

    override fun convert(holder: BaseViewHolder, item: FeedListBean) {
        // Any exception while binding is printed, and the rest of that row stays as it was. One
        // example is an images list with fewer entries than the type reads.
        try {
            when (holder.itemViewType) {
                0 -> {
                    holder.setText(R.id.tv_title, item.title)
                    holder.setText(R.id.tvSource, item.source)
                    holder.setText(R.id.tv_time, item.publishtime)
                    // A null images list skips the load. An empty list makes get(0) throw into the
                    // catch below.
                    item.images?.get(0)?.let { ImageLoader.loadImg(it, holder.getView<ImageView>(R.id.pic_1)) }
                }
                7 -> {
                    holder.setText(R.id.tv_title, item.title)
                    holder.setText(R.id.tvSource, item.source)
                    holder.setText(R.id.tv_time, item.publishtime)
                    item.images?.get(0)?.let { ImageLoader.loadImg(it, holder.getView<ImageView>(R.id.pic_1)) }
                    // With only two images, pic_1 and pic_2 load, then get(2) throws, and pic_3
                    // keeps whatever drawable the recycled view already held.
                    item.images?.get(1)?.let { ImageLoader.loadImg(it, holder.getView<ImageView>(R.id.pic_2)) }
                    item.images?.get(2)?.let { ImageLoader.loadImg(it, holder.getView<ImageView>(R.id.pic_3)) }
                }
                else -> {
                    val container: FrameLayout = holder.getView(R.id.iv_listitem_express)
                    bindData(holder, item)
                    val expressAdView = item.ttNativeExpressAd?.expressAdView

                    // Clearing first drops any ad view left over from the item this recycled
                    // holder showed before.
                    container.removeAllViews()
                    // A view that already has a parent cannot be added to another ViewGroup, so
                    // the ad view is attached only when it is unattached. A view that sat in this
                    // same container has just lost its parent through removeAllViews, so it is
                    // re-added.
                    if (expressAdView?.parent == null) {
                        container.addView(expressAdView)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Rows without an ad object get nothing. Errors from dislike or listener setup are swallowed,
     * so convert still attaches the ad view.
     */
    private fun bindData(adViewHolder: BaseViewHolder, ad: FeedListBean) {
        try {
            val ttNativeExpressAd = ad.ttNativeExpressAd
            if (ttNativeExpressAd != null) {
                bindDislike(ad, false)
                // Only download-type ads get a download listener; other interaction types get just
                // the dislike callback.
                if (ttNativeExpressAd.interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    bindDownloadListener(adViewHolder, ttNativeExpressAd)
                }
            }
        }catch (e:Exception){

        }

    }

    /**
     * With customStyle false, the SDK's own dislike UI is wired through setDislikeCallback. The
     * true branch builds a DislikeDialog and returns early when the ad has no filter words.
     */
    private fun bindDislike(ad: FeedListBean, customStyle: Boolean) {
        if (customStyle) {
            val dislikeInfo = ad.ttNativeExpressAd?.dislikeInfo
            if (dislikeInfo == null || dislikeInfo.filterWords == null
                || dislikeInfo.filterWords.isEmpty()
            ) {
                return
            }
            val dislikeDialog = DislikeDialog(mContext, dislikeInfo)
            dislikeDialog.setOnDislikeItemClick(object : DislikeDialog.OnDislikeItemClick {
                override fun onItemClick(filterWord: FilterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    val list = mutableListOf<FeedListBean>()
                    mData.forEachIndexed { index, item ->
                        if (item.id == ad.id) {
                            list.add(item)
                        }
                    }
                    mData.removeAll(list)
                    notifyDataSetChanged()
                }
            })
            dislikeDialog.setOnPersonalizationPromptClick(object : DislikeDialog.OnPersonalizationPromptClick {
                override fun onClick(personalizationPrompt: PersonalizationPrompt) {
                }
            })
            ad.ttNativeExpressAd?.setDislikeDialog(dislikeDialog)
            return
        }
        // The cast requires the adapter's context to be an Activity. Otherwise the
        // ClassCastException ends in bindData's catch, and no callback is set.
        ad.ttNativeExpressAd?.setDislikeCallback(
            mContext as Activity,
            object : TTAdDislike.DislikeInteractionCallback {
                override fun onSelected(position: Int, value: String) {
                    // Removes every entry whose id equals this ad's id, so two entries sharing an
                    // id both disappear. The whole list is then redrawn, because later rows shift
                    // position.
                    val list = mutableListOf<FeedListBean>()
                    mData.forEachIndexed { index, item ->
                        if (item.id == ad.id) {
                            list.add(item)
                        }
                    }
                    mData.removeAll(list)
                    notifyDataSetChanged()
                }

                override fun onCancel() {
                }

                override fun onRefuse() {
                }

                override fun onShow() {
                }
            })
    }

    /**
     * Each bind registers a fresh listener and records it as the holder's current one. When the
     * holder is rebound to another ad, the old listener goes silent through isValid.
     */
    private fun bindDownloadListener(adViewHolder: BaseViewHolder, ad: TTNativeExpressAd?) {
        try {
            // On the HUAWEI channel no listener is attached. If the application is not a
            // WeatherApp, the failed cast is ignored and registration continues.
            if ((mContext.applicationContext as WeatherApp).channel == "HUAWEI") return
        } catch (e: Exception) {

        }

        try {
            val listener: TTAppDownloadListener = object : TTAppDownloadListener {
                // Per-listener flag, so the downloading message is raised only on the first
                // progress callback rather than on every update.
                private var mHasShowDownloadActive = false

                override fun onIdle() {
                    // Every callback starts with this check, so a listener whose holder was since
                    // rebound ignores its events.
                    if (!isValid()) {
                        return
                    }
                    toast("点击广告开始下载")
                }

                override fun onDownloadActive(
                    totalBytes: Long,
                    currBytes: Long,
                    fileName: String?,
                    appName: String?
                ) {
                    if (!isValid()) {
                        return
                    }
                    if (!mHasShowDownloadActive) {
                        mHasShowDownloadActive = true
                        toast(appName + " 下载中，点击暂停", Toast.LENGTH_LONG)
                    }
                }

                override fun onDownloadPaused(
                    totalBytes: Long,
                    currBytes: Long,
                    fileName: String?,
                    appName: String?
                ) {
                    if (!isValid()) {
                        return
                    }
                    toast(appName + " 下载暂停", Toast.LENGTH_LONG)
                }

                override fun onDownloadFailed(
                    totalBytes: Long,
                    currBytes: Long,
                    fileName: String?,
                    appName: String?
                ) {
                    if (!isValid()) {
                        return
                    }
                    toast(appName + " 下载失败，重新下载", Toast.LENGTH_LONG)
                }

                override fun onInstalled(fileName: String?, appName: String?) {
                    if (!isValid()) {
                        return
                    }
                    toast(appName + " 安装完成，点击打开", Toast.LENGTH_LONG)
                }

                override fun onDownloadFinished(
                    totalBytes: Long,
                    fileName: String?,
                    appName: String?
                ) {
                    if (!isValid()) {
                        return
                    }
                    toast(appName + " 下载成功，点击安装", Toast.LENGTH_LONG)
                }

                private fun isValid(): Boolean {
                    // Identity comparison that holds only while this exact listener is still the
                    // map entry for its holder. A later bind on that holder makes it false.
                    return mTTAppDownloadListenerMap[adViewHolder] === this
                }
            }
            ad?.setDownloadListener(listener) // 注册下载监听器
            // The entry is stored after registering, so any callback delivered before this line
            // fails isValid and is skipped.
            mTTAppDownloadListenerMap[adViewHolder] = listener
        } catch (e: Exception) {

        }
    }

    private fun toast(s: String) {

    }

    private fun toast(s: String, duration: Int) {

    }


}

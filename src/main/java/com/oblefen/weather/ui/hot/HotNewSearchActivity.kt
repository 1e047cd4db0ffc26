/*
 * Shows a search screen with a keyword history and a banner ad. Terms typed into the title bar are
 * kept as a string set in shared preferences and opened as a web search in WebActivity. onResume
 * reloads that set into hotKeyword, which backs both the tag layout's adapter and its click
 * handler. Each resume also asks the server whether ads are enabled for the current area and, if
 * so, loads one banner express ad, renders it and puts it in banner_container. The current ad
 * lives in mTTAd, is replaced on each load and is destroyed with the activity.
 */
package com.oblefen.weather.ui.hot

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.DislikeInfo
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.PersonalizationPrompt
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.oblefen.weather.R
import com.oblefen.weather.ad.DislikeDialog
import com.oblefen.weather.ad.TTAdManagerHolder
import com.oblefen.weather.basic.activity.BasicActivity
import com.oblefen.weather.basic.activity.WebActivity
import com.oblefen.weather.core.WeatherApp
import com.oblefen.weather.core.advertisement.LocationService
import com.oblefen.weather.core.config.AdIdEnum
import com.oblefen.weather.core.network.exception.RequestException
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.core.record.NNLogger
import com.oblefen.weather.entrance.model.EntranceApi
import com.oblefen.weather.entrance.model.entity.AdvertisementResponse
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.activity_hot_new_search.*

/**
 * 时事热点搜索界面
 */
class HotNewSearchActivity : BasicActivity() {

    // Preference key under which the search history is read, added to and cleared.
    val SP_HISTORY_SEARCH = "sp_history_search"
    // Backing list for the tag adapter; the tag click listener indexes it by position, so it must
    // hold the same entries the adapter was built from.
    val hotKeyword = mutableListOf<String>()

    override fun onContentReady(savedInstanceState: Bundle?) {
        initView()
    }

    override val mLayoutRes: Int
        get() = R.layout.activity_hot_new_search

    // Runs on every return to the foreground, so a term added before opening WebActivity shows up
    // when the user comes back, and the ad request is repeated.
    override fun onResume() {
        super.onResume()
        getData()
        loadBrandAdv(AdIdEnum.SEARCHBANNER, 0)
    }

    // When no set has ever been stored the call yields null and the tag layout keeps its current
    // adapter; an empty stored set gives an empty adapter instead.
    private fun getData() {
        val history: MutableSet<String>? = SPUtils.getInstance().getStringSet(SP_HISTORY_SEARCH)
        history?.let {
            hotKeyword.clear()
            hotKeyword.addAll(history)
            // The list is shown in reverse of the order the stored set returns it.
            hotKeyword.reverse()
            id_flowlayout.adapter = object : TagAdapter<String>(hotKeyword) {
                override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                    val tv: TextView = View.inflate(this@HotNewSearchActivity, R.layout.hot_keyword_text, null) as TextView
                    tv.text = t
                    return tv
                }
            }
        }
    }


    private fun initView() {
        tv_right_icon.visibility = View.VISIBLE
        tv_right_icon.text = "搜索"
        tv_right_icon.setTextColor(resources.getColor(R.color.search_button_text_color))
        tv_right_icon.setOnClickListener {
            var key: String = edt_title_bar_search.text.toString()
            // Blank input neither enters the history nor opens a search.
            if (!TextUtils.isEmpty(key)) {
                addHistory(key)
                goToSearchResult(key)
            }
        }
        iv_back.setOnClickListener {
            finish()
        }
        // Returning true marks the tag click as handled.
        id_flowlayout.setOnTagClickListener { view, position, parent ->
            hotKeyword[position]?.let {
                goToSearchResult(it)
            }
            true
        }
        tv_delete_all.setOnClickListener {
            clearHistory()
        }

    }

    // Writes an empty set rather than removing the key, so getData still gets a non-null set and
    // redraws an empty list.
    private fun clearHistory() {
        SPUtils.getInstance().put(SP_HISTORY_SEARCH, LinkedHashSet<String>())
        getData()
    }

    // The set never holds duplicates: re-adding an existing term leaves it as it was, and the copy
    // here is what gets written back.
    private fun addHistory(key: String) {
        // 复制一份，SharedPreferences 返回的集合不能直接修改
        var history: MutableSet<String>? = SPUtils.getInstance().getStringSet(SP_HISTORY_SEARCH)?.let { LinkedHashSet(it) }
        if (history == null || history!!.size == 0) {
            history = LinkedHashSet()
        }
        history.add(key)
        SPUtils.getInstance().put(SP_HISTORY_SEARCH, history)
    }

    private fun goToSearchResult(key: String) {
        // The term is URI-encoded so spaces and non-ASCII text survive in the query string.
        var url = "http://m.baidu.com/s?from=1006749e&word=" + Uri.encode(key)
        val bundle = Bundle()
        bundle.putString(WebActivity.WEB_URL, url)
        bundle.putString(WebActivity.WEB_TITLE, resources.getString(R.string.today_news))
        bundle.putInt(WebActivity.WEB_TITLE_BAR_COLOR_RESOURCE, R.color.c168FF6)
        bundle.putBoolean(WebActivity.ENABLE_SHARE_ICON, false)
        startActivity(WebActivity::class.java, bundle)
    }


    //广告资讯相关
    private val channel: String by lazy { (applicationContext as WeatherApp).channel }
    // Set on the first download-progress callback and never reset here.
    private var mHasShowDownloadActive: Boolean = false
    private var mTTAd: TTNativeExpressAd? = null
    // Taken just before render so the render callbacks can log the elapsed milliseconds.
    private var startTime: Long = 0

    // Makes two requests in turn: the server's ad switch first, then the ad SDK only if it allows
    // it.
    private fun loadBrandAdv(adKey: AdIdEnum, viewHeight: Int) {
        NNLogger.i("areaid:" + LocationService.areaId)


        //请求接口查询广告开关，开启时才向穿山甲请求广告
        EntranceApi().getAdvertisement(
                LocationService.areaId,
                adKey.serverId.toString(),
                bindToLifecycle(),
                object : ResponseCallback<AdvertisementResponse> {
                    override fun onSuccess(response: AdvertisementResponse?) {
                        response?.let {
                            response?.status?.let {
                                // Only union_status 1 leads to a load; since 1 is never 2, the
                                // outer test always passes when the inner one can. Example: status
                                // 2 with union_status 1 loads, status 1 with union_status 2 does
                                // not.
                                if (it.status != 2 || it!!.union_status != 2) {
                                    if (it.union_status == 1) {
                                        loadExpressAd(adKey.ttId, ScreenUtils.getScreenWidth(), viewHeight)
                                    }
                                }
                            }
                        }
                        onFailed(RequestException(""))
                    }

                    override fun onFailed(ex: RequestException) {}
                })
    }

    // If creating the SDK object throws, this stays null and loadExpressAd's safe call skips the
    // request without any callback.
    private val mTTAdNative: TTAdNative? by lazy {
        try {
            TTAdManagerHolder.get().createAdNative(this)
        } catch (e: Exception) {
            NNLogger.d("", "TTAd createAdNative failed!!")
            null
        }
    }

    /**
     * 加载Banner模板广告.
     */
    private fun loadExpressAd(codeId: String, expressViewWidth: Int, expressViewHeight: Int) {
        //移除老的广告View
        banner_container.removeAllViews()
        // Asks for one ad; the accepted image size is the screen width by 100 dp converted to
        // pixels.
        val adSlot: AdSlot = AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1)
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(), SizeUtils.dp2px(100f))
                .setExpressViewAcceptedSize(expressViewWidth.toFloat(), expressViewHeight.toFloat())
                .build()


        mTTAdNative?.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                banner_container.removeAllViews()
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>) {
                // An empty result leaves the ad currently shown in place.
                if (ads.size == 0) return
                // The banner this one replaces is released first.
                mTTAd?.destroy()
                mTTAd = ads[0]
                // Download-type ads are not rendered for this channel value; the container is
                // cleared, but the ad stays in mTTAd until the next load or onDestroy.
                if (mTTAd?.interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD && channel == "HUAWEI") {
                    banner_container.removeAllViews()
                    return
                }
                // 30 * 1000 gives the carousel interval in milliseconds, that is 30 seconds.
                mTTAd?.setSlideIntervalTime(30 * 1000)
                mTTAd?.let {
                    bindAdListener(it)
                    // render() is asynchronous; the view only enters the layout in
                    // onRenderSuccess.
                    startTime = System.currentTimeMillis()
                    mTTAd?.render()
                }


            }
        })
    }

    // Must run before render() so the render callbacks are in place when they fire.
    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
            }

            override fun onAdShow(view: View, type: Int) {
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime))
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime))
                // The container is cleared again because another load may have finished since the
                // last removal.
                banner_container.removeAllViews()
                banner_container.addView(view)
            }

        })
        //dislike设置
        bindDislike(ad, false)
        // Only ads of the download interaction type get a download listener.
        if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return
        }
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {

            }

            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true
                }
            }

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {

            }

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {

            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {

            }

            override fun onInstalled(fileName: String?, appName: String?) {

            }

        })
    }

    /**
     * 设置dislike弹窗，使用功能提供的模板即可
     */
    private fun bindDislike(ad: TTNativeExpressAd, customStyle: Boolean) {
        //使用自定义样式
        if (customStyle) {
            // With the custom style, the dialog is set only when the SDK supplies at least one
            // filter word; otherwise the ad gets no dislike handling at all.
            val dislikeInfo: DislikeInfo? = ad.dislikeInfo
            if (dislikeInfo?.filterWords == null || dislikeInfo?.filterWords!!.isEmpty()) {
                return
            }
            val dislikeDialog = DislikeDialog(this, dislikeInfo)
            dislikeDialog.setOnDislikeItemClick(object : DislikeDialog.OnDislikeItemClick {
                override fun onItemClick(filterWord: FilterWord?) {
                    banner_container.removeAllViews()
                }
            })

            dislikeDialog.setOnPersonalizationPromptClick(object : DislikeDialog.OnPersonalizationPromptClick {
                override fun onClick(p: PersonalizationPrompt?) {

                }

            })
            ad.setDislikeDialog(dislikeDialog)
            return
        }

        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(this, object : TTAdDislike.DislikeInteractionCallback {

            override fun onShow() {

            }

            // Choosing any reason takes the banner out of the layout; the ad object itself is kept
            // in mTTAd.
            override fun onSelected(position: Int, value: String) {
                banner_container.removeAllViews()
                //可以用这个dislike的value值，传递给服务器，帮助优化推荐的结果
            }

            override fun onCancel() {

            }

            override fun onRefuse() {

            }
        })
    }


    // Releases the last loaded ad; earlier ones were destroyed as each replacement arrived.
    override fun onDestroy() {
        super.onDestroy()
        mTTAd?.destroy()
    }
}

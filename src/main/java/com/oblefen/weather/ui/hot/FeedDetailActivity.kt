/*
 * Shows one news item as a header (a WebView for the HTML body plus title, source and time) above
 * a RecyclerView of recommended items, and mixes in feed and banner ads. The flow is
 * onContentReady, then initView, then loadBrandAdv with a String key, which always goes on to
 * getFeedDetail; that fills the header and the list and then calls loadListAd. A second
 * loadBrandAdv overload runs separately for the header banner, going through loadExpressAd and the
 * two-argument bindAdListener. isShowAD is set by the first ad request and read later in
 * loadListAd, and mData is the list the adapter shows. onDestroy releases the banner ad and every
 * ad attached to an item in mData.
 */
package com.oblefen.weather.ui.hot

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.DislikeInfo
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.PersonalizationPrompt
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.oblefen.weather.R
import com.oblefen.weather.ad.DislikeDialog
import com.oblefen.weather.basic.activity.BasicActivity
import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.core.WeatherApp
import com.oblefen.weather.core.advertisement.LocationService
import com.oblefen.weather.core.config.AdIdEnum
import com.oblefen.weather.core.network.exception.RequestException
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.core.record.NNLogger
import com.oblefen.weather.entrance.model.EntranceApi
import com.oblefen.weather.entrance.model.HotNewApi
import com.oblefen.weather.entrance.model.entity.AdvertisementResponse
import com.oblefen.weather.entrance.model.entity.FeedDetailBean
import com.oblefen.weather.entrance.model.entity.FeedListBean

class FeedDetailActivity : BasicActivity() {
    /**
     * The adapter is built on this same list instance, so items are added and removed in place;
     * assigning a new list after initView would leave the adapter showing the old one.
     */
    var mData: MutableList<FeedListBean> = mutableListOf()
    private var feedListListAdpater: FeedListListAdpater? = null
    /**
     * Null when the ad SDK throws while the native loader is created; both ad loaders dereference
     * it inside try blocks that catch Exception.
     */
    private val mTTAdNative: TTAdNative? by lazy {
        try {
            TTAdSdk.getAdManager().createAdNative(this)
        } catch (e: Exception) {
            null
        }
    }
    /**
     * Compared with "HUAWEI" so that ads of the download interaction type are left out on that
     * channel.
     */
    private val channel: String by lazy {
        (applicationContext as WeatherApp).channel
    }

    /**
     * Inflated in initView and added as the adapter header; the WebView, text fields and
     * banner_container are all looked up inside it.
     */
    var headerView: View? = null
    /**
     * Written only in the String-keyed loadBrandAdv callback before getFeedDetail runs, so
     * loadListAd reads the value from that ad-config response.
     */
    var isShowAD = false
    /**
     * initView must run first: headerView and the adapter are created there and used by both ad
     * requests and by the detail callback.
     */
    override fun onContentReady(savedInstanceState: Bundle?) {
        initView()

        // The detail request is started from this call's callback on success and on failure, so
        // the page content waits for the feed-ad config response.
        loadBrandAdv(AdIdEnum.HOTNEWDETAILIST.serverId.toString())

        // Passes a height of 0, which becomes the requested express view height in loadExpressAd.
        headerView?.let {
            loadBrandAdv(
                    AdIdEnum.HOTNEWDETAILBANNER,
                    it.findViewById(R.id.banner_container),
                    0
            )
        }

    }

    /**
     * 初始化控件
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        findViewById<TextView>(R.id.tv_title_bar_title).text = "今日资讯"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        // Reset before the adapter is built so the adapter and later addAll calls share one
        // instance.
        mData = mutableListOf()
        feedListListAdpater = FeedListListAdpater(mData).apply {
            // Tapping a recommended item opens another FeedDetailActivity and passes the tapped
            // bean as the "item" extra, which getFeedDetail reads back.
            setOnItemClickListener { adapter, view, position ->
                val bean = getItem(position)
                if (bean != null) {
                    val intent= Intent(this@FeedDetailActivity,FeedDetailActivity::class.java)
                            .putExtra("item",bean)
                    startActivity(intent)
                }
            }
        }
        // Inflated with no parent, so it gets its layout only once the adapter adds it as a
        // header.
        headerView = View.inflate(this, R.layout.activity_feed_detail_header, null)
        feedListListAdpater?.addHeaderView(headerView)
        findViewById<RecyclerView>(R.id.feedlist).adapter = feedListListAdpater

        // 设置webView
        headerView?.let {
            // JavaScript is turned on and every zoom control is turned off, so the viewport meta
            // from getHtmlData sets the scale.
            it.findViewById<WebView>(R.id.wv_chrome)?.let { webView ->
                webView.settings?.run {
                    javaScriptEnabled = true
                    setSupportZoom(false)
                    builtInZoomControls = false
                    displayZoomControls = false
                }
            }
        }
    }

    /**
     * 请求今日资讯详情
     */
    private fun getFeedDetail() {
        // The "item" extra is the FeedListBean put in by the list click at the item listener; only
        // its id is sent to the server.
        val item = intent.getSerializableExtra("item") as FeedListBean
        val params = mutableMapOf<String, String>()
        params["id"] = item.id.toString()
        // bindToLifecycle ties the request to this activity's lifecycle; failures are ignored,
        // which leaves the header and list empty.
        HotNewApi().getFeedDetail(bindToLifecycle(), object : ResponseCallback<BasicResponse<FeedDetailBean>> {
            override fun onSuccess(result: BasicResponse<FeedDetailBean>?) {
                result?.data?.let {
                    it.detail?.let {
                        headerView?.let { view ->
                            view.findViewById<WebView>(R.id.wv_chrome).loadDataWithBaseURL(null, getHtmlData(it.content)!!, "text/html", "utf-8", null)
                            view.findViewById<TextView>(R.id.tv_d_title).text = it.title
                            view.findViewById<TextView>(R.id.tv_source).text = it.source
                            view.findViewById<TextView>(R.id.tv_time).text = it.publishtime
                        }
                    }
                    // Recommended items are appended and shown right away; loadListAd may then
                    // swap them for a copy with ads mixed in.
                    it.recommend?.let {
                        mData.addAll(it)
                        feedListListAdpater?.notifyDataSetChanged()

                        // Gets the recommend list itself, so it can later remove exactly these
                        // items from mData.
                        loadListAd(it)
                    }
                }
            }

            override fun onFailed(ex: RequestException) {

            }
        }, params)
    }

    /**
     * 将富文本包装为完整的HTML页面
     */
    private fun getHtmlData(bodyHTML: String): String? {
        // The viewport disables user scaling, and the CSS stretches every img to the full width
        // with auto height and removes all margins.
        val head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;}*{margin:0px;}</style></head><body>"
        val end = "</body></html>"
        return head + bodyHTML + end
    }

    /**
     * 获取广告位
     */
    private fun loadBrandAdv(ad_key: String) {
        NNLogger.i("areaid:" + LocationService.areaId)
        EntranceApi()
                .getAdvertisement(
                        LocationService.areaId,
                        ad_key,
                        bindToLifecycle(),
                        object : ResponseCallback<AdvertisementResponse> {
                            override fun onSuccess(response: AdvertisementResponse?) {
                                response?.let {
                                    it.status?.let {
                                        // Because union_status must be 1, the first clause always
                                        // holds, so in practice the check passes exactly when
                                        // union_status is 1.
                                        if (!(it.status == 2 && it.union_status == 2)
                                                && it.union_status == 1
                                        ) {
                                            isShowAD = true
                                        }
                                    }
                                }
                                // Runs whether or not ads are enabled, so the detail request
                                // always follows a successful config response.
                                getFeedDetail()
                            }

                            override fun onFailed(ex: RequestException) {
                                getFeedDetail()
                            }
                        })
    }


    /**
     * 加载穿山甲信息流广告
     */
    private fun loadListAd(dataList: List<FeedListBean>) {
        try {
            // Returns early when the config response did not enable ads; the recommend items then
            // stay as loaded.
            if (!isShowAD) return
            val screenWidth = ScreenUtils.getScreenWidth()
            val expressViewWidth = screenWidth.toFloat()
            // Asks for up to 3 ads at full screen width with a height of 0.
            val adSlot = AdSlot.Builder()
                    .setCodeId(AdIdEnum.HOTNEWDETAILIST.ttId)
                    .setImageAcceptedSize(ScreenUtils.getScreenWidth(), SizeUtils.dp2px(100f))
                    .setExpressViewAcceptedSize(
                            expressViewWidth, 0f
                    )
                    .setAdCount(3)
                    .build()
            // When the load fails, the onError callback is empty, so the list stays without ads.
            mTTAdNative!!.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String) {
                }

                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                    if (ads.isEmpty()) {
                        return
                    }
                    // Works on a copy of the recommend list so the original dataList can still be
                    // matched and removed from mData.
                    val newList: MutableList<FeedListBean> = mutableListOf()
                    newList.addAll(dataList)
                    var index = 0
                    val nowMills = TimeUtils.getNowMills()
                    var i = 1
                    // newList grows with each insert, and i jumps 4 so that 3 news items sit
                    // between ads. With 6 items: an ad goes in at 1 (size 7), then i is 5 and 5 <
                    // 6, so an ad goes in at 5 (size 8), then i is 9 and the loop stops.
                    while (i < newList.size - 1) {
                        val bean = FeedListBean()
                        //每3个插一个广告
                        bean.id = nowMills + (index % ads.size)
                        bean.ttNativeExpressAd = ads[index % ads.size]
                        // A download-type ad on the HUAWEI channel is not inserted, but index and
                        // i still advance, so that slot stays without an ad.
                        if (!(bean.ttNativeExpressAd != null && bean.ttNativeExpressAd!!.interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD && channel == "HUAWEI")) {
                            newList.add(i, bean)
                        }
                        index++
                        i += 4
                    }
                    // Swaps the plain recommend items for the mixed list; items already in mData
                    // before this call keep their places.
                    mData.removeAll(dataList)
                    mData.addAll(newList)
                    // The adapter is told to refresh only after the ads are set up, inside
                    // bindAdListener.
                    bindAdListener(ads)
                }
            })

        } catch (e: Exception) {

        }
    }

    /**
     * 为信息流广告设置监听并渲染
     */
    private fun bindAdListener(ads: List<TTNativeExpressAd>) {
        // Attaches an empty interaction listener and starts rendering for each loaded ad,
        // including ads that were not inserted.
        ads.forEach { ad ->
            ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                override fun onAdClicked(view: View, type: Int) {

                }

                override fun onAdShow(view: View, type: Int) {
                }

                override fun onRenderFail(view: View, msg: String, code: Int) {

                }

                override fun onRenderSuccess(view: View, width: Float, height: Float) {
                }
            })
            ad.render()
        }
        // Redraws the list after mData was rebuilt in onNativeExpressAdLoad.
        feedListListAdpater!!.notifyDataSetChanged()
    }

    /**
     * Banner variant: it only decides whether to load the banner and never triggers the detail
     * request.
     */
    private fun loadBrandAdv(ad_key: AdIdEnum, containerLayout: ViewGroup, viewHeight: Int) {
        NNLogger.i("areaid:" + LocationService.areaId)
        EntranceApi()
                .getAdvertisement(
                        LocationService.areaId,
                        ad_key.serverId.toString(),
                        bindToLifecycle(),
                        object : ResponseCallback<AdvertisementResponse> {
                            override fun onSuccess(response: AdvertisementResponse?) {
                                response?.let {
                                    it.status?.let {
                                        if (!(it.status == 2 && it.union_status == 2)
                                                && it.union_status == 1
                                        ) {
                                            // Uses the container's width at the moment the
                                            // response arrives as the ad width.
                                            loadExpressAd(
                                                    ad_key.ttId,
                                                    containerLayout.width,
                                                    viewHeight,
                                                    containerLayout
                                            )
                                        }
                                    }
                                }
                                onFailed(RequestException(""))
                            }

                            override fun onFailed(ex: RequestException) {
                            }
                        })
    }

    /**
     * 加载穿山甲Banner广告
     */
    private fun loadExpressAd(codeId: String, expressViewWidth: Int, expressViewHeight: Int, containerLayout: ViewGroup) {
        try {
            // Clears any earlier banner before a new load starts.
            containerLayout.removeAllViews()

            val adSlot = AdSlot.Builder()
                    .setCodeId(codeId)
                    .setAdCount(1)
                    .setImageAcceptedSize(ScreenUtils.getScreenWidth(), SizeUtils.dp2px(100f))
                    .setExpressViewAcceptedSize(
                            expressViewWidth.toFloat(),
                            expressViewHeight.toFloat()
                    )
                    .build()
            //加载广告
            mTTAdNative!!.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String) {
                    containerLayout.removeAllViews()
                }

                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                    if (ads.size == 0) {
                        return
                    }
                    // Keeps the first ad in mTTAd so onDestroy can release it; any extra ads are
                    // not kept.
                    mTTAd = ads[0]
                    mTTAd?.let { ad ->
                        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD && channel == "HUAWEI") {
                            findViewById<FrameLayout>(R.id.banner_container).removeAllViews()
                            return
                        }
                        // 30 * 1000 ms, so the banner carousel switches every 30 seconds.
                        mTTAd?.setSlideIntervalTime(30 * 1000)
                        bindAdListener(mTTAd!!, containerLayout)
                        // Start of the timing that the render callbacks log as elapsed
                        // milliseconds.
                        startTime = System.currentTimeMillis()
                        mTTAd?.render()
                    }
                }
            })

        } catch (e: java.lang.Exception) {

        }
    }

    /**
     * The banner ad currently loaded, or null; destroyed in onDestroy.
     */
    private var mTTAd: TTNativeExpressAd? = null
    private var startTime: Long = 0
    /**
     * Set to true the first time a download reports progress and never reset in this activity.
     */
    private var mHasShowDownloadActive = false
    /**
     * 点击头条广告监听
     */
    private fun bindAdListener(ad: TTNativeExpressAd, containerLayout: ViewGroup) {
        try {
            // Only onRenderSuccess acts: it puts the rendered view into the container, replacing
            // what was there.
            ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                override fun onAdClicked(view: View, type: Int) {

                }

                override fun onAdShow(view: View, type: Int) {

                }

                override fun onRenderFail(view: View, msg: String, code: Int) {
                    Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime))
                }

                // The render is asynchronous, so the container is filled here rather than in
                // loadExpressAd.
                override fun onRenderSuccess(view: View, width: Float, height: Float) {
                    Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime))

                    containerLayout.removeAllViews()
                    containerLayout.addView(view)
                }
            })
            //dislike设置
            bindDislike(ad, false, containerLayout)
            // Only download-type ads get a download listener; all other ads return here after the
            // dislike setup.
            if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                return
            }
            ad.setDownloadListener(object : TTAppDownloadListener {
                override fun onIdle() {}
                override fun onDownloadActive(
                        totalBytes: Long,
                        currBytes: Long,
                        fileName: String?,
                        appName: String?
                ) {
                    // Its callbacks do nothing else; only the flag changes.
                    if (!mHasShowDownloadActive) {
                        mHasShowDownloadActive = true
                    }
                }

                override fun onDownloadPaused(
                        totalBytes: Long,
                        currBytes: Long,
                        fileName: String?,
                        appName: String?
                ) {
                }

                override fun onDownloadFailed(
                        totalBytes: Long,
                        currBytes: Long,
                        fileName: String?,
                        appName: String?
                ) {
                }

                override fun onInstalled(fileName: String?, appName: String?) {}
                override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {}
            })
        } catch (e: java.lang.Exception) {

        }
    }


    /**
     * 设置广告的不喜欢
     */
    private fun bindDislike(
        ad: TTNativeExpressAd,
        customStyle: Boolean,
        containerLayout: ViewGroup
    ) {
        // Both callers pass false, so the default template dialog below is what gets set up.
        if (customStyle) {
            //使用自定义样式
            val words: DislikeInfo? = ad.getDislikeInfo()
            // Without filter words the custom dialog would have nothing to offer, so no dislike
            // dialog is set at all.
            if (words == null || words.getFilterWords() == null || words.getFilterWords().isEmpty()) {
                return
            }
            val dislikeDialog = DislikeDialog(this, words)
            dislikeDialog.setOnDislikeItemClick(object : DislikeDialog.OnDislikeItemClick {
                override fun onItemClick(filterWord: FilterWord?) {
                    containerLayout.removeAllViews()
                }
            })
            dislikeDialog.setOnPersonalizationPromptClick(object : DislikeDialog.OnPersonalizationPromptClick {
                override fun onClick(prompt: PersonalizationPrompt?) {

                }

            })
            ad.setDislikeDialog(dislikeDialog)
            return
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(this, object : TTAdDislike.DislikeInteractionCallback {
            override fun onShow() {
            }

            // Choosing any dislike reason removes the banner from its container.
            override fun onSelected(position: Int, value: String) {
                containerLayout.removeAllViews()
            }

            override fun onCancel() {
            }

            override fun onRefuse() {

            }
        })
    }

    /**
     * Ad objects are released after super.onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Releases only the last banner ad loaded.
        if (mTTAd != null) {
            mTTAd!!.destroy()
        }
        try {
            // Each list item that carries an ad has that ad destroyed; any exception during this
            // loop is swallowed.
            mData.forEach {
                it.ttNativeExpressAd?.let {
                    it.destroy()
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Layout that BasicActivity inflates before calling onContentReady, which supplies the title
     * bar, back button, RecyclerView and banner views found above.
     */
    override val mLayoutRes: Int = R.layout.activity_feed_detail

}

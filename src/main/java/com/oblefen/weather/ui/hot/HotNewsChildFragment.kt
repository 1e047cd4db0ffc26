/*
 * Shows one channel's news feed as a paged, pull-to-refresh list and can mix in express ads from
 * the ByteDance ad SDK. When content is ready, the list and its refresh listener are set up and
 * then the server ad configuration is fetched. Whatever that returns, an automatic refresh then
 * loads the first page, so isShowAD is settled before any page arrives. Each page is appended to
 * mData and then passed to loadListAd, which may later replace that page in place with a copy that
 * has ads inserted. Ads held in mData are destroyed when a refresh clears the list and when the
 * fragment is destroyed.
 */
package com.oblefen.weather.ui.hot

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.umeng.analytics.MobclickAgent
import com.oblefen.weather.R
import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.basic.fragment.BasicFragment
import com.oblefen.weather.core.WeatherApp
import com.oblefen.weather.core.advertisement.LocationService
import com.oblefen.weather.core.config.AdIdEnum
import com.oblefen.weather.core.network.exception.RequestException
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.core.record.NNLogger
import com.oblefen.weather.entrance.model.EntranceApi
import com.oblefen.weather.entrance.model.HotNewApi
import com.oblefen.weather.entrance.model.entity.AdvertisementResponse
import com.oblefen.weather.entrance.model.entity.FeedListBean

/**
 * 热点新闻子页面
 */
class HotNewsChildFragment : BasicFragment() {

    private var feedListListAdpater: FeedListListAdpater? = null
    /**
     * Set only by loadBrandAdv and never reset to false; while it is false, loadListAd returns at
     * once.
     */
    var isShowAD = false

    /**
     * Channel id sent as typeid; HotNewsFragment sets it right after constructing the fragment.
     */
    var type: Int = 0
    /**
     * Next page to request, starting at 1; a refresh resets it to 1 and each non-null response
     * advances it by one.
     */
    private var pagerNum = 1

    /**
     * Holds feed items and inserted ad entries in display order; it is handed to the adapter in
     * initListView and changed in place afterwards.
     */
    var mData: MutableList<FeedListBean> = mutableListOf<FeedListBean>()
    private val LIST_ITEM_COUNT = 30

    /**
     * Created on first use from the host activity; if the SDK throws, it stays null, the assertion
     * in loadListAd then throws inside that method's try, and no ads load.
     */
    private val mTTAdNative: TTAdNative? by lazy {
        try {
            TTAdSdk.getAdManager().createAdNative(activity)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The cast requires the application object to be a WeatherApp; the value is compared with
     * "HUAWEI" when ads are inserted.
     */
    private val channel: String by lazy {
        (context?.applicationContext as WeatherApp).getChannel()
    }

    override fun getMLayoutRes(): Int {
        return R.layout.fragment_hot_news_child
    }

    override fun onContentReady(savedInstanceState: Bundle?) {
        initListView()
        // The key sent is the server-side id of the HOTNEWAD slot.
        loadBrandAdv(AdIdEnum.HOTNEWAD.serverId.toString())
    }

    /**
     * 获取服务端广告配置
     * @param ad_key 服务端广告位id
     */
    private fun loadBrandAdv(ad_key: String) {
        NNLogger.i("areaid:" + LocationService.areaId)
        //判断是否展示品牌广告
        EntranceApi().getAdvertisement(LocationService.areaId, ad_key, bindToLifecycle(), object : ResponseCallback<AdvertisementResponse> {
            override fun onSuccess(response: AdvertisementResponse?) {
                response?.let {
                    val status = response.status
                    // A union_status of 1 already differs from 2, so this reduces to: status
                    // present and union_status equal to 1. For example, status 2 with union_status
                    // 1 turns ads on, while union_status 2 does not.
                    if (status != null && (status.status != 2 || status.union_status != 2)) {
                        if (status.union_status == 1) {
                            isShowAD = true
                        }
                    }
                }
                // Both callbacks end by starting an automatic refresh, which runs onRefresh and
                // loads page 1, so the first page always waits on this answer.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_layout).autoRefresh()
            }

            override fun onFailed(ex: RequestException) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_layout).autoRefresh()
            }
        })
    }

    private fun initListView() {
        mData = mutableListOf<FeedListBean>()
        feedListListAdpater = FeedListListAdpater(mData).apply {
            setOnItemClickListener { adapter, view, position ->
                getItem(position)?.let {
                    startActivity(Intent(activity, FeedDetailActivity::class.java).putExtra("item", it))
                    MobclickAgent.onEvent(context, "News_Content", it.title + "")
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.feedlist).adapter = feedListListAdpater
        requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_layout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getFeedList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Paging restarts here, but the list itself is only cleared when page 1 arrives in
                // getFeedList.
                pagerNum = 1
                getFeedList()
            }

        })
    }

    /**
     * 拉取信息流模板广告并插入列表
     */
    private fun loadListAd(dataList: List<FeedListBean>) {
        try {
            if (!isShowAD) return
            // Ads are requested at full screen width, three per request.
            val expressWidth = ScreenUtils.getScreenWidth().toFloat()
            val expressHeight = 0f
            val adSlot = AdSlot.Builder().setCodeId(AdIdEnum.HOTNEWAD.ttId)
                    .setImageAcceptedSize(ScreenUtils.getScreenWidth(), SizeUtils.dp2px(100f)).setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setAdCount(3)
                .build()
            mTTAdNative!!.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String) {

                }

                override fun onNativeExpressAdLoad(ads: MutableList<out TTNativeExpressAd>) {
                    // With no ads returned, the page stays as already added.
                    if (ads.isEmpty()) return
                    val newList = mutableListOf<FeedListBean>()
                    newList.addAll(dataList)

                    var adIndex = 0
                    // Each ad entry id is this timestamp plus the ad's slot, so ids differ between
                    // slots and between batches loaded at different milliseconds.
                    var nowMills = TimeUtils.getNowMills()
                    // 每隔4条插入一条广告，列表长度随插入增长
                    var index = 1
                    // For a 10-item page, inserts land at 1, 5 and 9 as the size grows to 13, and
                    // index 13 ends the loop. A page of two or fewer items gets no ads. A skipped
                    // Huawei download ad still advances index and adIndex.
                    while (index < newList.size - 1) {
                        val feedListBean = FeedListBean()
                        feedListBean.id = ((adIndex % ads.size) + nowMills)
                        feedListBean.ttNativeExpressAd = ads[adIndex % ads.size]
                        // Download-type ads are dropped only on the HUAWEI channel.
                        if (!(feedListBean.ttNativeExpressAd?.interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD && channel == "HUAWEI")) {
                            newList.add(index, feedListBean)
                        }
                        adIndex += 1
                        index += 4
                    }
                    // Only this page's items are replaced, where they stand, by the same items with
                    // ads. A page that a refresh has since dropped is left out.
                    val start = mData.indexOf(dataList.firstOrNull())
                    if (start < 0) return
                    // start is read before removal; items before it are untouched, so the copy
                    // goes back where the page began.
                    mData.removeAll(dataList)
                    mData.addAll(start, newList)
                    bindAdListener(ads)
                }

            })
        } catch (e: Exception) {
        }
    }

    private fun bindAdListener(ads: MutableList<out TTNativeExpressAd>) {
        // Each ad gets a listener with empty callbacks and is rendered, and then the whole list is
        // redrawn once.
        for (i in ads.indices) {
            val ttNativeExpressAd = ads[i]
            ttNativeExpressAd.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                override fun onAdClicked(view: View, type: Int) {

                }

                override fun onAdShow(view: View, type: Int) {

                }

                override fun onRenderFail(view: View, msg: String, code: Int) {
                }

                override fun onRenderSuccess(view: View, width: Float, height: Float) {
                }

            })
            ttNativeExpressAd.render()
        }
        feedListListAdpater!!.notifyDataSetChanged()
    }

    private fun getFeedList() {
        // The query carries the channel id and the current page number.
        var map: MutableMap<String, String> = mutableMapOf("typeid" to type.toString(), "pageno" to pagerNum.toString())
        HotNewApi().getFeedListByTypeId(bindToLifecycle(), object : ResponseCallback<BasicResponse<List<FeedListBean>>> {

            override fun onSuccess(response: BasicResponse<List<FeedListBean>>?) {
                // Both finish calls run on every outcome, because the same callback serves both
                // refresh and load-more.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_layout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_layout).finishLoadMore()
                response?.let {
                    // Page 1 means a refresh, so ads in the old list are destroyed before it is
                    // cleared.
                    if (pagerNum == 1) {
                        mData.forEach { bean -> bean.ttNativeExpressAd?.destroy() }
                        mData.clear()
                    }
                    // A null data list still counts as a loaded page: pagerNum advances and no ads
                    // are requested.
                    mData.addAll(it.data ?: listOf())
                    feedListListAdpater?.notifyDataSetChanged()
                    pagerNum++
                    it.data?.let {
                        // The page is already visible at this point; loadListAd swaps it for its
                        // ad-filled copy later, when ads arrive.
                        loadListAd(it)
                    }
                    // This bumps the parent's counter; if the parent is not a HotNewsFragment, the
                    // cast throws and the exception is ignored.
                    try {
                        (parentFragment as HotNewsFragment).setActivityViewCache()
                    } catch (e: Exception) {
                    }
                    // Logged once per successful page, with the device Android ID as the label.
                    MobclickAgent.onEvent(context, "News_ListRoll", DeviceUtils.getAndroidID().toString())
                }
            }

            // pagerNum is unchanged here, so the next load-more asks for the same page again.
            override fun onFailed(ex: RequestException) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_layout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_layout).finishLoadMore()
            }
        }, map)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every ad still referenced by the list when the fragment is destroyed.
        try {
            for (bean in mData) {
                if (bean.ttNativeExpressAd != null) {
                    bean.ttNativeExpressAd?.destroy()
                }
            }
        } catch (e: Exception) {
        }
    }
}

/*
 * Hosts the hot-news section: it fetches the channel list, builds one HotNewsChildFragment per
 * channel and shows them in a ViewPager linked to a sliding tab strip. A search box opens
 * HotNewSearchActivity. Once the tabs are set, the root layout is captured as a screen-sized image
 * and passed to MainActivity2. A counter that each child bumps after loading a page can be read or
 * overwritten by callers.
 */
package com.oblefen.weather.ui.hot

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import androidx.fragment.app.FragmentPagerAdapter
import com.blankj.utilcode.util.ScreenUtils
import com.flyco.tablayout.SlidingTabLayout
import com.oblefen.weather.MainActivity2
import com.oblefen.weather.R
import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.basic.fragment.BasicFragment
import com.oblefen.weather.core.network.exception.RequestException
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.entrance.model.HotNewApi
import com.oblefen.weather.entrance.model.entity.HotNewsEntitys
import com.oblefen.weather.ui.weather.utils.GenerateImageUtils

/**
 * 热点新闻主页面
 */
class HotNewsFragment : BasicFragment() {
    private var isEnableView = true

    override fun getMLayoutRes(): Int {
        return R.layout.fragment_hot_news
    }

    override fun onContentReady(savedInstanceState: Bundle?) {
        initView()
        getFeedType()
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.edt_search).setOnClickListener {
            startActivity(Intent(activity, HotNewSearchActivity::class.java))
        }
    }

    /**
     * 获取热点频道
     */
    private fun getFeedType() {
        // On failure the tabs are not built and no retry is made.
        HotNewApi().getFeedType(bindToLifecycle(), object : ResponseCallback<BasicResponse<List<HotNewsEntitys>>> {

            override fun onSuccess(response: BasicResponse<List<HotNewsEntitys>>?) {
                response?.let {
                    refrenshTabLayout(it.data)
                }
            }

            override fun onFailed(ex: RequestException) {

            }
        })
    }

    /**
     * Titles and fragments are appended in the same loop, so pager position n maps to the same
     * channel in both lists. With null data both lists stay empty and the pager has no pages.
     */
    private fun refrenshTabLayout(data: List<HotNewsEntitys>?) {
        var titleList = mutableListOf<CharSequence>()
        var fragmentList = mutableListOf<Fragment>()
        data?.let { list ->
            for (entitys in list) {
                titleList.add(entitys.title)
                var fragment = HotNewsChildFragment()
                // The child sends this id as typeid when it fetches its feed.
                fragment.type = entitys.id
                fragmentList.add(fragment)
            }
        }
        // The adapter reads the local lists captured by its methods; FragmentPagerAdapter only
        // calls getItem for pages its manager does not already hold.
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = object : FragmentPagerAdapter(childFragmentManager) {

            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titleList[position]
            }

        }
        requireView().findViewById<SlidingTabLayout>(R.id.sliding_tab_layout).setViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
        // The capture runs right after the adapter is set, so it shows the layout as it is at that
        // moment.
        setActivityFeedsViewCache()
    }

    /**
     * 提供给Activity截取界面缓存
     */
    fun setActivityFeedsViewCache() {
        // The host must be MainActivity2; the image is sized to the full screen width and height.
        activity?.let {
            (activity as MainActivity2).setNewsCache(GenerateImageUtils.createImage(requireView().findViewById<LinearLayout>(R.id.root_layout), ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()))
        }
    }

    private var cacheCount: Int = 0

    fun getCacheCount(): Int {
        return cacheCount
    }

    fun setCacheCount(count: Int) {
        cacheCount = count
    }

    /**
     * Only increments the counter; each successful child page load adds one.
     */
    fun setActivityViewCache() {
        cacheCount += 1
    }
}

/*
 * Drives the news screen of MainActivity2, and the screens it opens, under Robolectric against the
 * local server reached through StandIn.server, checking what each screen shows and which Intent it
 * fires. Most tests build a fresh main screen with UiRig.main, take the news tab, pull one channel
 * fragment out of the ViewPager's adapter, wait for its list to settle and then lay rows out by
 * hand to read or click them. Started screens are not run automatically: UiRig.next takes the last
 * started Intent and UiRig.start builds that activity from it. Search history is kept in SPUtils
 * under sp_history_search, which is cleared before each test.
 */
package com.oblefen.weather.ui

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SPUtils
import com.flyco.tablayout.SlidingTabLayout
import com.oblefen.weather.R
import com.oblefen.weather.StandIn
import com.oblefen.weather.basic.activity.WebActivity
import com.oblefen.weather.entrance.model.entity.FeedListBean
import com.oblefen.weather.home.fragment.NewsFragment
import com.oblefen.weather.home.model.entity.NewsLinkEntity
import com.oblefen.weather.ui.UiRig.text
import com.oblefen.weather.ui.bxm.RedEnvelopeActivity
import com.oblefen.weather.ui.bxm.Tab2Fragment
import com.oblefen.weather.ui.hot.FeedDetailActivity
import com.oblefen.weather.ui.hot.HotNewSearchActivity
import com.oblefen.weather.ui.hot.HotNewsChildFragment
import com.oblefen.weather.ui.hot.HotNewsFragment
import com.oblefen.weather.view.refrensh.Home_footer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.yilan.sdk.ui.little.YLLittleVideoFragment
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 9: the news tab, its channels and paging, the feed detail, news search, the video tab and the parts nothing starts. */
@RunWith(RobolectricTestRunner::class)
class NewsTest {
    /**
     * Runs before each test, so each one starts with the same chosen city, granted permissions and
     * an empty search history.
     */
    @Before
    fun setUp() {
        UiRig.setUp()
        // The history tests count stored keywords, so they need this key empty at the start.
        SPUtils.getInstance().remove("sp_history_search")
    }

    /**
     * The channels arrive asynchronously, so the tab is returned only once its SlidingTabLayout
     * holds three tabs; waitFor's false result fails the test if they never do.
     */
    private fun news(a: com.oblefen.weather.MainActivity2): HotNewsFragment {
        val news = UiRig.tab(a, 1) as HotNewsFragment
        assertTrue(StandIn.waitFor { news.view?.findViewById<SlidingTabLayout>(R.id.sliding_tab_layout)?.tabCount == 3 })
        return news
    }

    /**
     * The test calls requireView() on the result, so it relies on this adapter's getItem returning
     * the fragment already attached to the pager rather than a new one.
     */
    private fun channel(news: HotNewsFragment, i: Int) =
        (news.requireView().findViewById<ViewPager>(R.id.viewpager).adapter as FragmentPagerAdapter).getItem(i) as HotNewsChildFragment

    private fun refresh(c: HotNewsChildFragment) = c.requireView().findViewById<SmartRefreshLayout>(R.id.smartrefresh_layout)

    /** Waits for the channel's list to settle with [size] rows. */
    private fun settled(c: HotNewsChildFragment, size: Int) =
        StandIn.waitFor { c.mData.size == size && refresh(c).state == RefreshState.None }

    /**
     * Measuring and laying out the list at 480 by 4000 px makes the RecyclerView bind its rows, so
     * a holder exists for position i; a row that falls below that height has no holder and the !!
     * throws.
     */
    private fun row(c: HotNewsChildFragment, i: Int): View {
        val list = c.requireView().findViewById<RecyclerView>(R.id.feedlist)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }


    @Test
    fun channelsBecomeTabsTheSearchBoxOpensSearchAndTheWeatherTabGetsTheSnapshot() {
        val a = UiRig.main()
        val news = news(a)
        val tabs = news.requireView().findViewById<SlidingTabLayout>(R.id.sliding_tab_layout)
        // The titles and the channel types both come from the server's channel list; the test
        // expects types 1, 2 and 3 in tab order.
        assertEquals(listOf("推荐", "天气", "生活"), (0..2).map { tabs.getTitleView(it).text.toString() })
        assertEquals(listOf(1, 2, 3), (0..2).map { channel(news, it).type })
        // The main screen's refresh footer must be a Home_footer whose background image has been
        // set.
        val footer = a.findViewById<SmartRefreshLayout>(R.id.pfl_refresh).refreshFooter as Home_footer
        assertNotNull(footer.view.findViewById<ImageView>(R.id.iv_bg).drawable)

        // Clicking the search box must only start HotNewSearchActivity, not open a keyboard or
        // search in place.
        news.requireView().findViewById<View>(R.id.edt_search).performClick()
        assertEquals(HotNewSearchActivity::class.java.name, UiRig.next()!!.component!!.className)
    }

    @Test
    fun aChannelShowsPageOneThenAppendsPageTwoAndAnEmptyPageEndsLoading() {
        val c = channel(news(UiRig.main()), 0)
        // Rows are read only after page one holds five items and the refresh layout is back to
        // None, so nothing is still loading.
        assertTrue(settled(c, 5))
        assertEquals(listOf(1001L, 1002L, 1003L, 1004L, 1005L), c.mData.map { it.id })
        assertTrue(c.mData.all { it.ttNativeExpressAd == null })   // the server's ad switch says no
        // The row layout is chosen per item: row 0 has the three-picture view pic_3 and row 1 does
        // not.
        val three = row(c, 0)
        assertEquals("春季出游，记得关注天气变化", text(three, R.id.tv_title))
        assertNotNull(three.findViewById<View>(R.id.pic_3))
        assertNull(row(c, 1).findViewById<View>(R.id.pic_3))
        assertEquals(c.mData[1].source, text(row(c, 1), R.id.tvSource))

        // autoLoadMore returns true when the layout starts loading; the fragment must then append
        // page two, the single item 1006, after the first five.
        assertTrue(refresh(c).autoLoadMore())
        assertTrue(settled(c, 6))
        assertEquals(1006L, c.mData[5].id)
        assertTrue(refresh(c).autoLoadMore())                    // page 3 is empty
        // Just after the call the layout is still loading; the empty page has to end that state
        // while leaving the six rows as they were.
        assertTrue(refresh(c).state != RefreshState.None)
        assertTrue(settled(c, 6))
    }

    @Test
    fun aFailedPageStopsTheSpinnerAndIsAskedAgainAndRefreshReplacesTheList() {
        val c = channel(news(UiRig.main()), 0)
        assertTrue(settled(c, 5))
        // The old API base is kept and put back in finally, so a failing assert cannot leave later
        // tests pointed at port 1, where the next page request is expected to fail.
        val api = System.getProperty("weather.api")
        System.setProperty("weather.api", "http://127.0.0.1:1/")
        try {
            assertTrue(refresh(c).autoLoadMore())
            // A failed page must still return the refresh state to None, otherwise the spinner
            // would keep running.
            assertTrue(StandIn.waitFor { refresh(c).state == RefreshState.None })
        } finally {
            System.setProperty("weather.api", api)
        }
        assertEquals(5, c.mData.size)
        // The failure added nothing and did not move the page on: asking again still brings page
        // two, so the sixth row is 1006.
        assertTrue(refresh(c).autoLoadMore())
        assertTrue(settled(c, 6))
        assertEquals(1006L, c.mData[5].id)
        // autoRefresh reloads page one and replaces the list, so six rows go back to the first
        // five rather than growing to eleven.
        assertTrue(refresh(c).autoRefresh())
        assertTrue(settled(c, 5))
        assertEquals(listOf(1001L, 1002L, 1003L, 1004L, 1005L), c.mData.map { it.id })
    }

    @Test
    fun aRowOpensTheDetailWithItsArticleAndARecommendationOpensItsOwn() {
        val c = channel(news(UiRig.main()), 0)
        assertTrue(settled(c, 5))
        // Row 1 holds item 1002; the detail screen is then built from the Intent its click fired.
        row(c, 1).performClick()
        val detail = UiRig.start<FeedDetailActivity>(UiRig.next()!!)
        val header = { id: Int -> detail.findViewById<TextView>(id)?.text?.toString() }
        // The article text arrives after a request, so the title is awaited before the other
        // header fields are compared with the clicked item.
        assertTrue(StandIn.waitFor { header(R.id.tv_d_title) == "一杯温水的好处" })
        assertEquals(c.mData[1].source, header(R.id.tv_source))
        assertEquals(c.mData[1].publishtime, header(R.id.tv_time))
        // The article body reaches the WebView through loadDataWithBaseURL; the shadow keeps the
        // last data passed, which must include an image tag.
        assertTrue(shadowOf(detail.findViewById<WebView>(R.id.wv_chrome)).lastLoadDataWithBaseURL.data.contains("<img"))
        // The test expects the recommendations to be the other four rows of page one, with the
        // opened 1002 left out.
        assertEquals(listOf(1001L, 1003L, 1004L, 1005L), detail.mData.map { it.id })

        detail.findViewById<RecyclerView>(R.id.feedlist).let {
            // The list is laid out taller, at 8000 px, because the article header takes up its
            // first row.
            it.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
            it.layout(0, 0, 480, 8000)
            it.findViewHolderForAdapterPosition(2)!!.itemView.performClick()   // row 0 is the article header
        }
        val next = UiRig.next()!!
        assertEquals(FeedDetailActivity::class.java.name, next.component!!.className)
        // Position 2 less the one header row is index 1 of mData, item 1003, which must travel as
        // the serializable extra "item".
        assertEquals(1003L, (next.getSerializableExtra("item") as FeedListBean).id)
        // The back button must call finish() on the detail activity, which isFinishing reports.
        detail.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun aSearchStoresTheKeywordAndOpensTheWebPageAndDeleteAllEmptiesTheHistory() {
        // The search screen is built directly, not opened from the news tab.
        val controller = Robolectric.buildActivity(HotNewSearchActivity::class.java).setup()
        val search = controller.get()
        val tags = search.findViewById<TagFlowLayout>(R.id.id_flowlayout)
        search.findViewById<TextView>(R.id.edt_title_bar_search).text = ""
        search.findViewById<View>(R.id.tv_right_icon).performClick()
        assertNull(UiRig.next())                                // an empty keyword does nothing

        // The keyword holds a space so that the test also checks how the space is encoded in the
        // URL.
        search.findViewById<TextView>(R.id.edt_title_bar_search).text = "台风 路径"
        search.findViewById<View>(R.id.tv_right_icon).performClick()
        val web = UiRig.next()!!
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // The keyword appears UTF-8 percent-encoded, with its space written as %20 rather than +.
        assertEquals("http://m.baidu.com/s?from=1006749e&word=%E5%8F%B0%E9%A3%8E%20%E8%B7%AF%E5%BE%84", web.getStringExtra("webUrl"))
        assertEquals(search.getString(R.string.today_news), web.getStringExtra("webTitle"))
        assertEquals(R.color.c168FF6, web.getIntExtra("titleBarColor", 0))
        // The test expects the stored keyword to show as a tag only after this pause and resume
        // cycle.
        controller.pause().resume()
        assertEquals(setOf("台风 路径"), SPUtils.getInstance().getStringSet("sp_history_search"))
        assertEquals("台风 路径", (tags.getChildAt(0) as TextView).text.toString())

        // Delete all must clear both the tags on screen and the stored set.
        search.findViewById<View>(R.id.tv_delete_all).performClick()
        assertEquals(0, tags.childCount)
        assertEquals(emptySet<String>(), SPUtils.getInstance().getStringSet("sp_history_search"))
    }

    @Test
    fun historyShowsEachKeywordOnceAndATagSearchesItAgain() {
        val controller = Robolectric.buildActivity(HotNewSearchActivity::class.java).setup()
        val search = controller.get()
        // 台风 is searched twice and the stored set keeps it once, so four searches must give three
        // tags.
        for (key in listOf("暴雨", "台风", "大风", "台风")) {
            search.findViewById<TextView>(R.id.edt_title_bar_search).text = key
            search.findViewById<View>(R.id.tv_right_icon).performClick()
            // Each search starts an activity; consuming it here lets the later next() see only the
            // Intent from the tag click.
            UiRig.next()
        }
        controller.pause().resume()
        val tags = search.findViewById<TagFlowLayout>(R.id.id_flowlayout)
        val shown = (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() }
        assertEquals(setOf("暴雨", "台风", "大风"), shown.toSet())   // in the string set's order, not newest first (see the report)
        // The tag is found by its text, since the set's order is not the order of the searches.
        tags.getChildAt(shown.indexOf("暴雨")).performClick()
        assertTrue(UiRig.next()!!.getStringExtra("webUrl")!!.endsWith("word=%E6%9A%B4%E9%9B%A8"))
        // Searching again from a tag adds no new entry, so the set stays at three.
        assertEquals(3, SPUtils.getInstance().getStringSet("sp_history_search").size)
    }

    @Test
    fun theVideoTabShowsTheVideoSdksFragment() {
        // Tab 2 of the main screen is the video SDK's fragment itself, not a wrapper.
        assertTrue(UiRig.tab(UiRig.main(), 2) is YLLittleVideoFragment)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // VideoFragment is hosted in a bare FragmentActivity; commitNow runs its lifecycle at
        // once, so its child fragment is already in short_content when checked.
        val video = VideoFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, video).commitNow()
        assertTrue(video.childFragmentManager.findFragmentById(R.id.short_content) is YLLittleVideoFragment)
    }

    @Test
    fun partsNothingStartsRunTheRedEnvelopePageTheAdTabAndTheWebFeed() {
        // RedEnvelopeActivity must be declared in the manifest and must stay open after setup,
        // even though no screen in the app opens it.
        val pm = UiRig.app.packageManager
        assertNotNull(pm.getActivityInfo(android.content.ComponentName(UiRig.app, RedEnvelopeActivity::class.java), 0))
        assertFalse(Robolectric.buildActivity(RedEnvelopeActivity::class.java).setup().get().isFinishing)

        val a = UiRig.main()
        // The feed address is a static field, so it is pointed at the local server's page before
        // NewsFragment creates its WebView.
        NewsLinkEntity.LocalServerUrl = StandIn.server.baseUrl() + "h5/news.html"
        val feed = NewsFragment()
        val tab2 = Tab2Fragment()
        // Both fragments go into the main screen's content view in one transaction, committed
        // synchronously so their views exist on the next line.
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, feed).add(android.R.id.content, tab2).commitNow()
        assertEquals(NewsLinkEntity.LocalServerUrl, feed.requireView().findViewById<com.tencent.smtt.sdk.WebView>(R.id.wv_feeds).url)
        // The ad tab's container must still have no children once the fragment has been created.
        assertEquals(0, tab2.requireView().findViewById<android.view.ViewGroup>(R.id.ll_container).childCount)
    }
}

/*
 * Drives the rest of the mine tab against StandIn's server: version check and update, feedback,
 * messages, the about screen and the protocol pages. The mine tab is reached through UiRig.main at
 * tab index 3, and other screens are started with UiRig.start. Intents and services they start are
 * read from Robolectric's shadows. One version test edits the server's version entry through
 * reflection and restores it in a finally block. Feedback and messages need an account made with
 * MineRig, and MineRig.printed shows whether a request reached the server.
 */
package com.oblefen.weather.mine

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.oblefen.weather.BuildConfig
import com.oblefen.weather.R
import com.oblefen.weather.StandIn
import com.oblefen.weather.basic.activity.WebActivity
import com.oblefen.weather.basic.widget.dialog.UpdateAppDialog
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.core.config.FilePathConfig
import com.oblefen.weather.core.helper.UpdateService
import com.oblefen.weather.entrance.model.entity.CheckVersionEntity
import com.oblefen.weather.home.fragment.MineFragment
import com.oblefen.weather.mine.activity.AboutUsActivity
import com.oblefen.weather.mine.activity.FeedbackActivity
import com.oblefen.weather.mine.activity.MessagActivity
import com.oblefen.weather.mine.activity.ProtocolDetailActivity
import com.oblefen.weather.ui.UiRig
import com.oblefen.weather.ui.UiRig.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Issue 10, the rest of the mine tab: check version and update, feedback, messages, about and the protocol pages. */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    /**
     * A getter, so each use asks SimpleLocalCache.instance() again.
     */
    private val cache get() = SimpleLocalCache.instance()

    @Before
    fun setUp() = UiRig.setUp()

    /**
     * Starts the main screen and returns tab 3 as the MineFragment.
     */
    private fun mine() = UiRig.tab(UiRig.main(), 3) as MineFragment

    /** The stand-in server's version entry (its data file's "version"). */
    private fun serverVersion() = (StandIn.server.javaClass.getDeclaredField("data").apply { isAccessible = true }
        .get(StandIn.server) as JsonObject).getAsJsonObject("version")

    @Test
    fun aNewerVersionIsTaggedAndItsDialogStartsTheDownload() {
        val mine = mine()
        val v = mine.requireView()
        // The mine tab checks the version by itself. The new-version tag appears once the server's
        // 2.5.9 entry is cached.
        assertTrue(StandIn.waitFor { v.findViewById<View>(R.id.iv_version_new).visibility == View.VISIBLE })
        assertEquals("2.5.9", cache.cachedCheckVersion!!.version_num)
        v.findViewById<View>(R.id.ll_check_version).performClick()
        assertTrue(StandIn.waitFor { ShadowDialog.getLatestDialog() is UpdateAppDialog })
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(mine.getString(R.string.tips_update_app_title, "2.5.9"), text(dialog.window!!.decorView, R.id.tv_update_title))
        // Confirming the dialog starts UpdateService, passing the server's APK URL and the local
        // download path as extras.
        dialog.findViewById<View>(R.id.tv_update_ok).performClick()
        val service = shadowOf(UiRig.app).nextStartedService
        assertEquals(UpdateService::class.java.name, service.component!!.className)
        assertEquals(StandIn.server.baseUrl() + "download/weather.apk", service.getStringExtra(UpdateService.TAG_APK_DOWNLOAD_FROM))
        assertEquals(FilePathConfig.getApkDownloadPath(UiRig.app), service.getStringExtra(UpdateService.TAG_APK_DOWNLOAD_TO))
    }

    @Test
    fun theSameVersionClearsTheCachedOneAndToastsLatest() {
        // A leftover cached entry that the check must remove.
        cache.cacheCheckVersionEntity(CheckVersionEntity("2.5.9", "http://x/a.apk", 1, ""))   // left from an earlier check
        val version = serverVersion()
        val was = version.get("version_num")
        // Setting the server's version to the app's own version name makes the check treat the app
        // as current. The finally block restores the old value even if an assertion fails.
        version.addProperty("version_num", BuildConfig.VERSION_NAME)
        try {
            val mine = mine()
            assertTrue(StandIn.waitFor { cache.cachedCheckVersion == null })
            assertEquals(View.GONE, mine.requireView().findViewById<View>(R.id.iv_version_new).visibility)
            mine.requireView().findViewById<View>(R.id.ll_check_version).performClick()
            // With nothing cached, clicking the row toasts that this is the latest version and
            // opens no update dialog.
            assertTrue(StandIn.waitFor { UiRig.toast() == mine.getString(R.string.tips_really_lasted_version) })
            assertFalse(ShadowDialog.getLatestDialog() is UpdateAppDialog)
        } finally {
            version.add("version_num", was)
        }
    }

    @Test
    fun feedbackIsSentAndEmptyFeedbackIsRefused() {
        val user = MineRig.logIn(MineRig.account()).user
        val feedback = UiRig.start<FeedbackActivity>(Intent(UiRig.app, FeedbackActivity::class.java))
        val send = feedback.findViewById<View>(R.id.feedback_tvSure)
        // With the field empty, the click is refused locally: no setFeedBack line is printed, a
        // toast appears and the screen stays open.
        assertFalse(MineRig.printed("setFeedBack") { send.performClick() }.contains("setFeedBack"))
        assertEquals("您不能提交一个空的反馈", UiRig.toast())
        assertFalse(feedback.isFinishing)

        feedback.findViewById<EditText>(R.id.feedback_etFeed).setText("希望增加降雨提醒")
        // The server prints the feedback together with the user's id, which shows the request
        // carried the logged-in user.
        assertTrue(MineRig.printed("希望增加降雨提醒") { send.performClick() }.contains("from user ${user.id}: 希望增加降雨提醒"))
        assertTrue(StandIn.waitFor { feedback.isFinishing })
        assertTrue(UiRig.toast()!!.startsWith("反馈成功"))
    }

    @Test
    fun messagesAreListedAndSetAllReadClearsTheUnreadCounts() {
        MineRig.logIn(MineRig.account())
        val msg = UiRig.start<MessagActivity>(Intent(UiRig.app, MessagActivity::class.java))
        val list = msg.findViewById<RecyclerView>(R.id.rv_msg)
        // A new account's list gives three unread notices and one unread private message, four
        // items in all.
        assertTrue(StandIn.waitFor { text(msg.window.decorView, R.id.tv_msg_summary) == "公告：3条未读    私信：1条未读" })
        assertTrue(StandIn.waitFor { list.adapter!!.itemCount == 4 })
        // The RecyclerView is measured and laid out by hand so view holders exist. Position 3 is
        // the welcome item.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        val welcome = list.findViewHolderForAdapterPosition(3)!!.itemView
        assertEquals("欢迎使用", text(welcome, R.id.tv_title))
        // Clicking the item opens WebActivity on the server's message page, with the message id in
        // the query.
        welcome.performClick()
        val page = UiRig.next()!!
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra(WebActivity.WEB_URL)!!.startsWith(StandIn.server.baseUrl() + "h5/msg.html?id="))

        // The title bar's right button marks every message read, and both unread counts drop to 0.
        msg.findViewById<View>(R.id.tv_title_bar_right).performClick()
        assertTrue(StandIn.waitFor { text(msg.window.decorView, R.id.tv_msg_summary) == "公告：0条未读    私信：0条未读" })
    }

    @Test
    fun aboutShowsTheVersionTellsTheChannelOnFourTapsOpensTheProtocolsAndCopiesTheSite() {
        val about = UiRig.start<AboutUsActivity>(Intent(UiRig.app, AboutUsActivity::class.java))
        val root = about.window.decorView
        assertEquals(about.getString(R.string.version, "2.5.8"), text(root, R.id.tv_current_version))
        assertEquals(about.getString(R.string.about_us), text(root, R.id.tv_title_bar))
        // Three taps on the logo show no toast. The fourth tap toasts the channel name.
        repeat(3) { root.findViewById<View>(R.id.iv_logo).performClick() }
        assertEquals(0, ShadowToast.shownToastCount())
        root.findViewById<View>(R.id.iv_logo).performClick()
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("official", UiRig.toast())

        // Each row opens ProtocolDetailActivity with its own title and loads its page under the
        // portal's H5 path.
        for ((row, title, page) in listOf(Triple(R.id.ll_company_introduce, R.string.company_introduce, "CompanyProfile.html"),
                Triple(R.id.ll_user_protocol, R.string.user_service_protocol, "UserAgreements.html"),
                Triple(R.id.ll_privacy_policy, R.string.privacy_policy1, "PrivacyPolicy.html"))) {
            root.findViewById<View>(row).performClick()
            val protocol = UiRig.start<ProtocolDetailActivity>(UiRig.next()!!)
            assertEquals(about.getString(title), text(protocol.window.decorView, R.id.tv_title_bar))
            assertEquals("http://portal.example/H5/$page", protocol.findViewById<com.tencent.smtt.sdk.WebView>(R.id.pwv_chrome).url)
        }

        // A long click copies the official-site text to the clipboard and toasts.
        root.findViewById<View>(R.id.ll_official_website).performLongClick()
        val clip = (about.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(about.getString(R.string.official_website1), clip.getItemAt(0).text.toString())
        assertEquals("复制成功", UiRig.toast())
    }
}

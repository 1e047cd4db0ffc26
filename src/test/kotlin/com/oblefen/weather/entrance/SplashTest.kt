package com.oblefen.weather.entrance

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.text.Spanned
import android.view.View
import android.text.style.ClickableSpan
import android.widget.TextView
import com.oblefen.weather.MainActivity2
import com.oblefen.weather.R
import com.oblefen.weather.StandIn
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.entrance.activity.HotCityActivity
import com.oblefen.weather.entrance.activity.SplashActivity
import com.oblefen.weather.entrance.model.entity.HotCityResponse.CityEntity
import com.oblefen.weather.home.model.entity.NewsLinkEntity
import com.oblefen.weather.mine.activity.ProtocolDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandIn.server
        // Reset so consentIsStoredThenNoAdLeadsToHotCityWithoutCities can see the splash set it
        // from the server's address.
        NewsLinkEntity.LocalServerUrl = ""
        // Granted up front; deniedPermissionAsksAndContinueGoesOn denies one of them to reach the
        // denied path.
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE
        )
    }

    private fun splash(): Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** The class of the next activity the app starts within a few seconds (the splash waits 1 s + getAd + 2 s). */
    private fun nextScreen(): String? {
        var next: String? = null
        // Keeps the first started activity's class name; null means nothing started within 8000
        // ms.
        StandIn.waitFor(8000) { shadowOf(app).nextStartedActivity?.let { next = it.component?.className }; next != null }
        return next
    }

    @Test
    fun firstStartAsksConsentAndCancelFinishes() {
        val activity = splash()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val message = dialog.findViewById<TextView>(R.id.tv_message)
        // The consent message carries exactly two clickable links; the first opens
        // ProtocolDetailActivity.
        val links = (message.text as Spanned).getSpans(0, message.text.length, ClickableSpan::class.java)
        assertEquals(2, links.size)
        links[0].onClick(message)
        assertEquals(ProtocolDetailActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Cancel finishes the splash without storing consent.
        dialog.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(SimpleLocalCache.instance().isReadUserProtocol)
    }

    @Test
    fun consentIsStoredThenNoAdLeadsToHotCityWithoutCities() {
        val first = splash()
        // OK stores consent and carries on; with no cached cities the next screen is
        // HotCityActivity.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_ok).performClick()
        assertTrue(SimpleLocalCache.instance().isReadUserProtocol)
        assertEquals(HotCityActivity::class.java.name, nextScreen())
        assertTrue(first.isFinishing)
        assertEquals(StandIn.server.baseUrl() + "h5/news.html", NewsLinkEntity.LocalServerUrl)

        // Clears recorded dialogs so the second splash is judged only by its own; with consent
        // stored, no dialog should show.
        ShadowDialog.reset()
        splash()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
    }

    @Test
    fun skipOpensTheNextScreenOnlyOnce() {
        SimpleLocalCache.instance().cacheReadedUserProtocol()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        StandIn.waitFor(1800) { false } // skipped while the screen waits out the two seconds after the ad answer
        splash.get().findViewById<View>(R.id.activity_splash_skip_view).performClick()
        assertEquals(HotCityActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // After the skip has started the next screen and the activity is torn down, the pending
        // timer must not start a second one.
        splash.pause().stop().destroy()  // as Android does after finish()
        assertNull(nextScreen())
    }

    @Test
    fun deniedPermissionAsksAndContinueGoesOn() {
        SimpleLocalCache.instance().cacheReadedUserProtocol()
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        val splash = splash()
        val asked = shadowOf(splash).lastRequestedPermission
        // Replies to the permission request with every permission denied, which brings up the
        // alert asking the user to enable them in settings.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        assertEquals("应用缺少必要的权限！请在设置中点击\"权限\"，打开所需要的权限。", shadowOf(dialog).message.toString())
        // The negative button continues without the permission, leading to HotCityActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(HotCityActivity::class.java.name, nextScreen())
    }

    @Test
    fun cachedCitiesLeadToMain() {
        SimpleLocalCache.instance().cacheReadedUserProtocol()
        // With consent and a chosen city already cached, the splash goes to MainActivity2.
        SimpleLocalCache.instance().cacheChooseCitys(mutableListOf(CityEntity(1010101, "北京市")))
        splash()
        assertEquals(MainActivity2::class.java.name, nextScreen())
    }
}

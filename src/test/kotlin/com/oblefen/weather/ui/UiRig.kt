package com.oblefen.weather.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.oblefen.weather.MainActivity2
import com.oblefen.weather.R
import com.oblefen.weather.StandIn
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.entrance.model.entity.HotCityResponse.CityEntity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** What the news and mine tests share: a clean start with one city, the main screen's tabs, the screens started. */
object UiRig {
    val app get() = RuntimeEnvironment.getApplication()

    fun setUp() {
        StandIn.server
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA
        )
        SimpleLocalCache.instance().cacheChooseCitys(mutableListOf(CityEntity(1010101, "北京市", "", true)))
    }

    fun main(): MainActivity2 = Robolectric.buildActivity(MainActivity2::class.java).setup().get()

    /** The text of the TextView [id] in [v]. */
    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** The main screen's tab page [i] (0 weather, 1 news, 2 video, 3 mine). */
    fun tab(a: MainActivity2, i: Int): Fragment =
        (a.findViewById<ViewPager>(R.id.viewpager).adapter as FragmentPagerAdapter).getItem(i)

    /** The activity the app started last, or null. */
    fun next(): Intent? = shadowOf(app).nextStartedActivity

    /** The text of the last toast, also of ToastUtils' toasts, which show it in a view of their own. */
    fun toast(): String? = ShadowToast.getLatestToast()?.let { t ->
        ShadowToast.getTextOfLatestToast() ?: textIn(t.view)
    }

    private fun textIn(v: android.view.View?): String? = when (v) {
        is android.widget.TextView -> v.text.toString()
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { textIn(v.getChildAt(it)) }
        else -> null
    }

    /** Starts the activity [intent] names, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}

// Hand-written stand-in for the Kotlin Android Extensions synthetic properties of
// res/layout/activity_main2.xml (the plugin does not exist for Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_main2

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import com.oblefen.weather.R

inline val Activity.tab_layout: CommonTabLayout get() = findViewById(R.id.tab_layout)
inline val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)

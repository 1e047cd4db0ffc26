// Hand-written stand-in for the Kotlin Android Extensions synthetic properties of
// res/layout/activity_web1.xml (the plugin does not exist for Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_web1

import android.app.Activity
import com.oblefen.weather.R
import com.oblefen.weather.basic.widget.webview.ProgressWebView

inline val Activity.pwv_chrome: ProgressWebView get() = findViewById(R.id.pwv_chrome)

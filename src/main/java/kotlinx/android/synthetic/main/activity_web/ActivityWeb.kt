// Hand-written stand-in for the Kotlin Android Extensions synthetic properties of
// res/layout/activity_web.xml (the plugin does not exist for Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_web

import android.app.Activity
import androidx.constraintlayout.widget.ConstraintLayout
import com.oblefen.weather.R
import com.oblefen.weather.basic.widget.webview.NotifyLoadFinishWebView

inline val Activity.ll_title_bar: ConstraintLayout get() = findViewById(R.id.ll_title_bar)
inline val Activity.wv_chrome: NotifyLoadFinishWebView get() = findViewById(R.id.wv_chrome)

// Hand-written stand-in for the Kotlin Android Extensions synthetic properties of
// res/layout/activity_hot_new_search.xml (the plugin does not exist for Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_hot_new_search

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.oblefen.weather.R
import com.zhy.view.flowlayout.TagFlowLayout

val Activity.tv_right_icon: TextView get() = findViewById(R.id.tv_right_icon)
val Activity.edt_title_bar_search: EditText get() = findViewById(R.id.edt_title_bar_search)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.id_flowlayout: TagFlowLayout get() = findViewById(R.id.id_flowlayout)
val Activity.tv_delete_all: View get() = findViewById(R.id.tv_delete_all)
val Activity.banner_container: FrameLayout get() = findViewById(R.id.banner_container)

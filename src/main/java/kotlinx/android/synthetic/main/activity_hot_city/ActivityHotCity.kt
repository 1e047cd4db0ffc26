// Hand-written stand-in for the Kotlin Android Extensions synthetic properties of
// res/layout/activity_hot_city.xml (the plugin does not exist for Kotlin 2.x).
package kotlinx.android.synthetic.main.activity_hot_city

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblefen.weather.R

inline val Activity.et_search: EditText get() = findViewById(R.id.et_search)
inline val Activity.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
inline val Activity.rv_hot_city: RecyclerView get() = findViewById(R.id.rv_hot_city)

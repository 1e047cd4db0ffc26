// Hand-written stand-in for the Kotlin Android Extensions synthetic properties of
// res/layout/activity_city_manager.xml, so `import kotlinx.android.synthetic.main.activity_city_manager.*`
// keeps compiling. (No view caching: each access is a findViewById.)
package kotlinx.android.synthetic.main.activity_city_manager

import android.app.Activity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.oblefen.weather.R

inline val Activity.ll_title_bar: ConstraintLayout get() = findViewById(R.id.ll_title_bar)
inline val Activity.rv_city_info: RecyclerView get() = findViewById(R.id.rv_city_info)

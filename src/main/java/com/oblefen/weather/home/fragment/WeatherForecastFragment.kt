/*
 * Fills three views of its layout with data from its host: TodayView gets HourItem rows,
 * FifteenDaysView gets WeekInfo rows, and a grid gets one cell per life service. Each bind method
 * looks up its view on the current fragment view and returns quietly when none exists, so a bind
 * that comes before the view is created or after it is destroyed is dropped, not queued.
 * Temperatures arrive as text and go through toInt, and winds go through windText. The TodayView
 * is handed to the IndexScrollView once the content is ready.
 */
package com.oblefen.weather.home.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.WebActivity
import com.oblefen.weather.basic.fragment.BasicFragment
import com.oblefen.weather.core.helper.imageloader.ImageLoader
import com.oblefen.weather.home.model.entity.HomeResponse
import com.oblefen.weather.home.model.entity.HourItem
import com.oblefen.weather.home.model.entity.LifeServiceEntity
import com.oblefen.weather.home.model.entity.WeekInfo
import com.oblefen.weather.home.widget.weather.FifteenDaysView
import com.oblefen.weather.home.widget.weather.IndexScrollView
import com.oblefen.weather.home.widget.weather.NoScrollGridView
import com.oblefen.weather.home.widget.weather.TodayView

/**
 * The lower part of a city page: the 24-hour chart, the 15-day chart and the life-service grid.
 * Placed statically in fragment_weather; WeatherFragment hands it the data.
 */
class WeatherForecastFragment : BasicFragment() {

    override fun getMLayoutRes() = R.layout.fragment_weather_forecast

    override fun onContentReady(savedInstanceState: Bundle?) {
        val todayView = requireView().findViewById<TodayView>(R.id.tdv_24_hour)
        // The link is made once for each created view, so a recreated view is linked again here.
        requireView().findViewById<IndexScrollView>(R.id.isv_24_hour).setTodayView(todayView)
    }

    /** The 24-hour section, drawn into the share picture. */
    fun getForecast_24_View(): View? = view?.findViewById(R.id.ll_forecast_24)

    /** "现在" (now) from today's data comes first, then the hours. */
    fun bind24HourWeatherForecast(today: HomeResponse.TodayEntity?, hour: List<HomeResponse.HourEntity>?) {
        val todayView = view?.findViewById<TodayView>(R.id.tdv_24_hour) ?: return
        val items = ArrayList<HourItem>()
        // The "now" entry is added only when today and its temperature are both present. For
        // example, a now value of "25°", wind direction "NE" and power "3" give HourItem("NE3",
        // "现在", 25, img).
        today?.temperature?.let {
            items.add(HourItem(windText(today.wind), "现在", toInt(it.now), today.img))
        }
        // A null hour list leaves the chart with only the "now" entry, or with nothing.
        hour?.forEach { items.add(HourItem(windText(it.wind), it.hour, toInt(it.temperature), it.img)) }
        // setData also runs with an empty list, which clears the chart and gives it zero width.
        todayView.setData(items)
    }

    fun bindFifteenDayWeatherForecast(fifteen: List<HomeResponse.FifteenEntity>) {
        val fifteenDaysView = view?.findViewById<FifteenDaysView>(R.id.fdv_fifteen_days) ?: return
        // An empty list returns before initData, so the chart keeps whatever it showed last.
        if (fifteen.isEmpty()) {
            return
        }
        fifteenDaysView.initData(fifteen.map {
            // wind, weather and temperature are dereferenced directly for every entry; max and min
            // go through toInt.
            WeekInfo(it.date, it.week, it.wind.power, it.wind.direction, it.weather.day, it.weather.day_img,
                toInt(it.temperature.max), it.weather.night, it.weather.night_img, toInt(it.temperature.min))
        })
    }

    /** Each service shows its cover and name; a service with a link opens it in the web page. */
    fun bindLifeService(data: List<LifeServiceEntity>?) {
        val grid = view?.findViewById<NoScrollGridView>(R.id.gv_life_service) ?: return
        // A null list becomes an empty one, which still installs an adapter and so clears the
        // grid.
        val services = data ?: emptyList()
        grid.adapter = object : BaseAdapter() {
            override fun getCount() = services.size
            override fun getItem(position: Int) = services[position]
            override fun getItemId(position: Int) = position.toLong()
            // Each call builds a new cell and ignores convertView.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val item = LinearLayout(context)
                item.orientation = LinearLayout.VERTICAL
                item.gravity = Gravity.CENTER_HORIZONTAL
                // The icon side is 40dp truncated to pixels: 40 × 2.75 gives 110.
                val size = (40 * resources.displayMetrics.density).toInt()
                val icon = ImageView(context)
                item.addView(icon, LinearLayout.LayoutParams(size, size))
                val name = TextView(context)
                name.text = services[position].name
                name.setTextColor(0xFF333333.toInt())
                name.gravity = Gravity.CENTER
                item.addView(name)
                // Without a cover the icon stays blank, but the name still shows.
                if (!TextUtils.isEmpty(services[position].cover)) {
                    ImageLoader.loadImgToView(services[position].cover, icon)
                }
                return item
            }
        }
        // The listener captures the same services list as the adapter, so position indexes the
        // tapped row.
        grid.setOnItemClickListener { _, _, position, _ ->
            val service = services[position]
            // Tapping a service that has no link does nothing.
            if (!TextUtils.isEmpty(service.link)) {
                val bundle = Bundle()
                bundle.putString(WebActivity.WEB_URL, service.link)
                bundle.putString(WebActivity.WEB_TITLE, service.name)
                startActivity(WebActivity::class.java, bundle)
            }
        }
    }

    /**
     * Direction and power are joined with no separator, and a null wind gives an empty string.
     */
    private fun windText(wind: HomeResponse.WindEntity?) = if (wind == null) "" else wind.direction + wind.power

    /**
     * Takes the first run of digits, with an optional leading minus, anywhere in the text: "-3°"
     * gives -3 and "25~28" gives 25. Null, or text with no digits, gives 0.
     */
    private fun toInt(value: String?) = value?.let { Regex("-?\\d+").find(it)?.value?.toInt() } ?: 0
}

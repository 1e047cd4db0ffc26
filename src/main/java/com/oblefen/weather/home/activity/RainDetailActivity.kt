/*
 * Shows precipitation details for one city from values passed in the launching Intent. The city
 * name becomes the title, and a RainInfoResponse supplies the update age, icon, weather texts and
 * a per-minute series. onContentReady works in a fixed order: it fills the text views, configures
 * the line chart with settingLineChart, and only then, if the series is non-empty, passes it to
 * setRainData to plot. parseUpdateTime turns a timestamp in seconds into a Chinese "time ago"
 * label.
 */
package com.oblefen.weather.home.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.DarkTitleBarActivity
import com.oblefen.weather.core.helper.imageloader.ImageLoader
import com.oblefen.weather.home.model.entity.RainInfoResponse

class RainDetailActivity : DarkTitleBarActivity() {

    /**
     * Intent extra keys for callers: RAIN_CITY must hold a String, and RAIN_INFO a serialized
     * RainInfoResponse.
     */
    companion object {
        const val RAIN_INFO = "rainInfo"
        const val RAIN_CITY = "rainCity"
    }

    override val mLayoutRes = R.layout.activity_rain_detail

    override fun onTitleBarRightClick() {}

    override fun onContentReady(savedInstanceState: Bundle?) {
        super.onContentReady(savedInstanceState)
        intent.extras?.getString(RAIN_CITY)?.let {
            setTitleBarTitle(it)
        }
        intent.extras?.getSerializable(RAIN_INFO)?.let {
            // The extra under RAIN_INFO must be a RainInfoResponse; any other Serializable stored
            // under this key makes the cast throw.
            val rainInfo = it as RainInfoResponse

            findViewById<TextView>(R.id.tv_last_time).text =
                parseUpdateTime(rainInfo.updateTime)

            if (!TextUtils.isEmpty(rainInfo.icon)) {
                ImageLoader.loadImgToView(rainInfo.icon, findViewById<ImageView>(R.id.iv_weather_icon))
            }
            findViewById<TextView>(R.id.tv_weather).text = rainInfo.weather
            findViewById<TextView>(R.id.tv_weather_tips).text = rainInfo.describe
            // The chart is styled even when there is no series, so an empty chart still gets the
            // fixed axis range and hidden decorations.
            settingLineChart()
            if (rainInfo.data != null && !rainInfo.data.isNullOrEmpty()) {
                setRainData(rainInfo.data as List<RainInfoResponse.RainInfoEntity>)
            }
        }
    }

    /**
     * lastUpdateTime is treated as epoch seconds, because the current millis are divided by 1000
     * before subtracting, and the difference is truncated to whole minutes. For example, 1500
     * minutes gives hour 25 and leftMinute 0, then day 1 and hourLeft 1, producing "1天1小时0分钟前".
     * Exactly 60 minutes still falls through to the last branch, and a timestamp in the future
     * gives a negative count and "刚刚".
     */
    private fun parseUpdateTime(lastUpdateTime: Long): String {

        var minute = (System.currentTimeMillis()/1000 - lastUpdateTime)/60

        return if (minute < 1) {
            "刚刚"
        } else if (minute > 60) {
            val hour = (minute/60).toInt()
            val leftMinute = minute - hour * 60
            if (hour > 24) {
                val day = hour/24
                val hourLeft = hour - day * 24
                "$day" + "天${hourLeft}小时${leftMinute}分钟前"
            } else {
                "${hour}小时${leftMinute}分钟前"
            }
        } else {
            "${minute}分钟前"
        }
    }

    private fun settingLineChart() {
        findViewById<LineChart>(R.id.lc_rain_detail).setTouchEnabled(false)
        findViewById<LineChart>(R.id.lc_rain_detail).isDragEnabled = false
        findViewById<LineChart>(R.id.lc_rain_detail).setScaleEnabled(false)
        findViewById<LineChart>(R.id.lc_rain_detail).description.isEnabled = false
        // Zero offsets let the plot fill the whole view, which works because every axis label is
        // hidden below.
        findViewById<LineChart>(R.id.lc_rain_detail).setViewPortOffsets(0f, 0f, 0f, 0f)

        findViewById<LineChart>(R.id.lc_rain_detail).xAxis.setDrawGridLines(false)
        findViewById<LineChart>(R.id.lc_rain_detail).xAxis.setDrawLabels(false)
        findViewById<LineChart>(R.id.lc_rain_detail).xAxis.gridColor = resources.getColor(R.color.transparent_white_95)

        // The left axis is pinned to 0..0.67 with exactly four evenly spaced ticks, so it does not
        // grow to fit larger precipitation values.
        findViewById<LineChart>(R.id.lc_rain_detail).axisLeft.setLabelCount(4, true)
        findViewById<LineChart>(R.id.lc_rain_detail).axisLeft.axisMaximum = 0.67f
        findViewById<LineChart>(R.id.lc_rain_detail).axisLeft.axisMinimum = 0f
        findViewById<LineChart>(R.id.lc_rain_detail).axisLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)
        findViewById<LineChart>(R.id.lc_rain_detail).axisLeft.setDrawLabels(false)
        findViewById<LineChart>(R.id.lc_rain_detail).axisLeft.setDrawAxisLine(false)

        findViewById<LineChart>(R.id.lc_rain_detail).axisRight.isEnabled = false
        findViewById<LineChart>(R.id.lc_rain_detail).legend.isEnabled = false

        findViewById<LineChart>(R.id.lc_rain_detail).animateXY(1000, 1000)
    }

    /**
     * Each entry maps minutes to x and precipitation to y, in list order. If the chart already
     * holds a dataset, its first set gets the new values and both the data and the chart are
     * notified so bounds are recomputed. Otherwise a new filled cubic line without point circles
     * is created.
     */
    private fun setRainData(yAxis: List<RainInfoResponse.RainInfoEntity>) {
        val yAxisData = ArrayList<Entry>()

        yAxis.forEach {
            yAxisData.add(
                    Entry(it.minutes.toFloat(), it.precipitation)
            )
        }

        if (findViewById<LineChart>(R.id.lc_rain_detail).data != null && findViewById<LineChart>(R.id.lc_rain_detail).data.dataSetCount > 0) {
            val set1 = findViewById<LineChart>(R.id.lc_rain_detail).data.getDataSetByIndex(0) as LineDataSet
            set1.values = yAxisData
            findViewById<LineChart>(R.id.lc_rain_detail).data.notifyDataChanged()
            findViewById<LineChart>(R.id.lc_rain_detail).notifyDataSetChanged()
        } else {
            val set = LineDataSet(yAxisData, "")
            set.mode = LineDataSet.Mode.CUBIC_BEZIER
            // A low cubic intensity keeps the smoothed curve close to the actual data points.
            set.cubicIntensity = 0.05f
            set.setDrawFilled(true)
            set.setDrawCircles(false)
            set.lineWidth = 1f
            set.color = resources.getColor(R.color.c168FF6)
            set.fillColor = resources.getColor(R.color.cABABAB)
            val data = LineData(set)
            data.setDrawValues(false)
            findViewById<LineChart>(R.id.lc_rain_detail).data = data
        }
    }
}

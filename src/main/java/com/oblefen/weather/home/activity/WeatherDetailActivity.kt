/*
 * Shows a horizontally scrolling row of dates. The date list and the initially selected index both
 * come from Intent extras. DateAdapter renders each day's week name and date, and shows the
 * indicator only on the row whose position matches the selected index.
 */
package com.oblefen.weather.home.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.TitleBarActivity
import com.oblefen.weather.home.model.entity.HomeResponse

class WeatherDetailActivity : TitleBarActivity(), BaseQuickAdapter.OnItemClickListener {

    /**
     * Extra keys: DATA_DATE must hold a serialized List of FifteenEntity, and DATA_SELECT_POSITION
     * an Int index into that list.
     */
    companion object {
        const val DATA_DATE = "dateData"
        const val DATA_SELECT_POSITION = "selectPosition"
    }

    override fun configStatusBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarDarkFont(false)
            .statusBarColor(R.color.c213558)
            .init()
    }

    override fun onTitleBarRightClick() {

    }

    override val mLayoutRes = R.layout.activity_weather_detail

    override fun onContentReady(savedInstanceState: Bundle?) {
        super.onContentReady(savedInstanceState)
        initViewData()
    }

    private fun initViewData() {
        setTitleBarRightDrawable(R.mipmap.ic_home_share)
        intent.extras?.let { extras ->
            extras.getSerializable(DATA_DATE)?.let {
                // This cast only checks that the value is a List; the element type is assumed, not
                // verified.
                it as List<HomeResponse.FifteenEntity>
                if (!it.isNullOrEmpty()) {
                    val adapter = DateAdapter(it)
                    // getInt returns 0 when the extra is absent, so the first date is highlighted
                    // by default.
                    adapter.select(
                            extras.getInt(DATA_SELECT_POSITION)
                    )
                    findViewById<RecyclerView>(R.id.rv_date).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                    adapter.bindToRecyclerView(findViewById(R.id.rv_date))
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        val item = adapter.getItem(position) as HomeResponse.FifteenEntity


    }

    class DateAdapter(dates: List<HomeResponse.FifteenEntity>): BaseQuickAdapter<HomeResponse.FifteenEntity, BaseViewHolder>(R.layout.item_weather_detail_date, dates) {

        /**
         * Index of the highlighted row, compared against each holder's layoutPosition when it is
         * bound.
         */
        private var mCurrentSelectPosition = 0

        /**
         * Changing the selection rebinds every row, so both the previously and the newly
         * highlighted rows update their indicators.
         */
        fun select(position: Int) {
            mCurrentSelectPosition = position
            notifyDataSetChanged()
        }

        override fun convert(helper: BaseViewHolder, item: HomeResponse.FifteenEntity) {
            helper.setText(R.id.tv_name, item.week)
            helper.setText(R.id.tv_date, item.date)
            helper.setVisible(R.id.v_indicator, helper.layoutPosition == mCurrentSelectPosition)
        }

    }

}

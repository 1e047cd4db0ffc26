/*
 * Lets the user choose a city in one of three ways: by current location, from a server-loaded grid
 * of hot cities, or by fuzzy search over a JSON list bundled in assets. At start, an intent flag
 * picks the path. With the flag set, a location dialog shows for two seconds and the located city
 * (or a fixed default) is cached. Without it, the hot city grid loads. Picking a city fetches its
 * home data to attach a min/max temperature. cacheLocationCity then stores the city in the locally
 * cached chosen-city list, uploading it first when the user is logged in. Finally,
 * startToMainOrFinish opens the main screen or just closes.
 */
package com.oblefen.weather.entrance.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.oblefen.weather.MainActivity2
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.BasicActivity
import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.core.advertisement.LocationService
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.core.helper.rxjava.OnNextObserver
import com.oblefen.weather.core.network.exception.RequestException
import com.oblefen.weather.core.network.observer.DefaultCallback
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.entrance.model.EntranceApi
import com.oblefen.weather.entrance.model.entity.HotCityResponse
import com.oblefen.weather.entrance.model.entity.PrefectureInfo
import com.oblefen.weather.entrance.widget.dialog.location.LocationDialog
import com.oblefen.weather.entrance.widget.dialog.location.SearchCityPop
import com.oblefen.weather.home.model.HomeApi
import com.oblefen.weather.home.model.entity.HomeResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_hot_city.*
import org.json.JSONArray

/**
 * The activity is also the item click listener for its own hot city grid.
 */
class HotCityActivity : BasicActivity(), BaseQuickAdapter.OnItemClickListener {

    private val mTag = "HotCityActivity"

    override val mLayoutRes: Int = R.layout.activity_hot_city

    /**
     * Login state is read once on first access, so a later change in login state is not seen by
     * this activity.
     */
    private val mIsLogin by lazy { SimpleLocalCache.instance().isUserLogin }
    /**
     * Picking a suggestion writes its name into the search box and requests that city's
     * temperature, using the prefecture key as the area id.
     */
    private val mSearchPop by lazy {
        SearchCityPop(this, object : SearchCityPop.OnSelectListener {
            override fun onSelect(info: PrefectureInfo) {
                et_search.setText(info.name)
                info.run {
                    requestChooseCityTemperature(HotCityResponse.CityEntity(prefectureKey, name))
                }
            }

        })
    }
    // Bundled city list from assets, used for the fuzzy search
    private val jsonArray by lazy {
        // If the asset cannot be opened, ins is null and the read block below is skipped.
        val ins = try {
            applicationContext.assets.open("prefecture.json")
        } catch (e: Exception) {
            null
        }
        val json = ins?.let {
            // The whole stream is read in one call into a buffer sized by available(), then
            // decoded with the platform default charset.
            val bytes = ByteArray(it.available())
            it.read(bytes)
            ins.close()
            String(bytes)
        } ?: ""
        JSONArray(json)
    }
    private val mRequestLocationDialog by lazy {
        LocationDialog(
            this
        )
    }
    private val mHomeApi by lazy { HomeApi(this) }

    companion object {
        /**
         * Intent extra key; when the extra is absent, readers default it to true.
         */
        const val NEED_REQUEST_LOCATION = "needLocation"
    }

    override fun configStatusBar() {
        return ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(false).init()
    }

    override fun onContentReady(savedInstanceState: Bundle?) {
        observeSearchCity()
        observeCancel()
        initData()
    }

    private fun initData() {
        // A missing extra counts as true, so the location flow is the default.
        val needRequestLocation = intent.getBooleanExtra(NEED_REQUEST_LOCATION, true)
        if (needRequestLocation) requestLocation() else loadHotCity()
    }

    private fun observeSearchCity() {
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The emptiness check uses the untrimmed text but the search uses the trimmed text.
            // For input of only spaces the query becomes "", and every name contains "", so all
            // cities are returned.
            override fun afterTextChanged(s: Editable) {
                s.let {
                    if (!TextUtils.isEmpty(it)) {
                        val result = fuzzySearchCity(s.toString().trim())
                        mSearchPop.setData(result, et_search)
                    } else {
                        mSearchPop.dismiss()
                    }
                }
            }

        })
    }

    /**
     * Scans the whole bundled array in order and keeps each entry whose name contains the query as
     * a case-sensitive substring. For query "an", any name containing "an" is kept. A missing
     * prefectureKey comes back from optInt as 0, so it is stored as "0".
     */
    fun fuzzySearchCity(name: String): List<PrefectureInfo> {
        val list = ArrayList<PrefectureInfo>()
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.optJSONObject(i)
            val cityName = jsonObject.optString("name")
            if (cityName.contains(name)) {
                val prefectureInfo = PrefectureInfo().apply {
                    this.name = cityName
                    this.prefectureKey = jsonObject.optInt("prefectureKey").toString()
                }
                list.add(prefectureInfo)
            }
        }
        return list
    }

    private fun observeCancel() {
        // Cancel always finishes. If the location dialog is still up, it first clears the search
        // text, dismisses the dialog and hides the keyboard.
        tv_cancel.setOnClickListener {
            if (mRequestLocationDialog.isShowing) {
                et_search.setText("")
                mRequestLocationDialog.dismiss()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            }
            finish()
        }
    }

    /**
     * The dialog stays visible while a 2000 ms timer runs. The timer is bound to the lifecycle and
     * delivered on the main thread, where it reads the location.
     */
    private fun requestLocation() {
        mRequestLocationDialog.show()
        Observable.timer(2000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.single())
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : OnNextObserver<Any>() {
                    override fun onNext(t: Any) {
                        realRequestLocation()
                    }
                }
            )
    }

    private fun realRequestLocation() {
        // With no location info, a fixed default city with an empty district is cached. Both
        // branches mark the entry as location data, skip the upload and go on to the next screen
        // or finish.
        if (LocationService.locationInfo == null) {
            cacheLocationCity(
                HotCityResponse.CityEntity(
                    LocationService.areaId,
                    "北京市",
                    "",
                    true
                ),
                false,
                true
            )
            mRequestLocationDialog.dismiss()
        } else {
            cacheLocationCity(
                HotCityResponse.CityEntity(
                    LocationService.areaId,
                    LocationService.locationInfo!!.city,
                    LocationService.locationInfo!!.district,
                    true
                ),
                false,
                true
            )
            mRequestLocationDialog.dismiss()
        }
    }

    /**
     * needUpload only has effect for a logged-in user. In that case the city is cached and
     * navigation happens only inside onSuccess of addUserCity. Otherwise the city is cached
     * locally at once.
     */
    private fun cacheLocationCity(
        city: HotCityResponse.CityEntity,
        needUpload: Boolean = false,
        needToNext: Boolean = false
    ) {
        if (mIsLogin && needUpload) {
            mHomeApi.addUserCity(
                bindToLifecycle(),
                object : DefaultCallback<String>(this) {
                    override fun onSuccess(response: String?) {
                        cache(city)
                        if (needToNext) {
                            startToMainOrFinish()
                        }
                    }
                }, city.areaid.toString(), city.city
            )
        } else {
            cache(city)
            if (needToNext) {
                startToMainOrFinish()
            }
        }
    }

    fun cache(city: HotCityResponse.CityEntity) {
        // Reads the cached list, creates a list when none exists, merges the city into it and
        // writes the whole list back.
        var cacheChooseCitys = SimpleLocalCache.instance().getCachedChooseCitys()
        if (cacheChooseCitys == null) {
            cacheChooseCitys = ArrayList<HotCityResponse.CityEntity>(1)
        }
        addOrReplaceInCachedChooseCity(city, cacheChooseCitys!!)
        SimpleLocalCache.instance().cacheChooseCitys(cacheChooseCitys)
    }

    // Replaces the entry with the same area id (or the previous location entry), otherwise appends
    private fun addOrReplaceInCachedChooseCity(
        city: HotCityResponse.CityEntity,
        cacheChooseCitys: MutableList<HotCityResponse.CityEntity>
    ) {
        // The list is never null here, so this is only an empty check; the first city is simply
        // added.
        if (cacheChooseCitys.isNullOrEmpty()) {
            cacheChooseCitys.add(city)
        } else {
            val size = cacheChooseCitys.size
            var isHasItem = false
            for (i in 0 until size) {
                val itemData = cacheChooseCitys[i]
                // A match is the same area id, or both entries being location entries, so at most
                // one location entry is kept. For cached [A(id 1), L(id 5, location)]: a new
                // location city with id 7 replaces L, and a new city with id 1 replaces A. Only
                // the first match is updated in place.
                if (itemData.areaid == city.areaid || (itemData.isLocationData && city.isLocationData)) {
                    itemData.replace(city)
                    isHasItem = true
                    break
                }
            }
            if (!isHasItem) {
                cacheChooseCitys.add(city)
            }
        }
    }

    internal fun startToMainOrFinish() {
        // The flag is read again here. In the initial-location flow (flag true or absent) the main
        // screen opens before finishing. Otherwise the activity just closes and returns to its
        // caller.
        val needRequestLocation = intent.getBooleanExtra(NEED_REQUEST_LOCATION, true)
        if (needRequestLocation) {
            startActivity(MainActivity2::class.java)
        }
        finish()
    }

    private fun loadHotCity() {
        // The grid is bound only when the response carries data; otherwise the list is never set
        // up.
        val entranceApi = EntranceApi()
        entranceApi.getHotCity(
            bindToLifecycle(),
            object : DefaultCallback<BasicResponse<HotCityResponse>>(this) {
                override fun onSuccess(response: BasicResponse<HotCityResponse>?) {
                    response?.data?.let {
                        bindHotCity(it.domestic)
                    }
                }
            })
    }

    private fun bindHotCity(citys: MutableList<HotCityResponse.CityEntity>) {
        // Inserts a placeholder with area id 0 at position 0 of the response list. The adapter
        // shows the location icon at position 0, and onItemClick treats position 0 as a location
        // request.
        citys.add(0, HotCityResponse.CityEntity(0, "定位"))
        // Three columns.
        rv_hot_city.layoutManager = GridLayoutManager(this, 3)
        rv_hot_city.adapter = HotCityAdapter(citys).apply {
            setEmptyView(R.layout.layout_list_empty_data, rv_hot_city)
            onItemClickListener = this@HotCityActivity
        }
    }

    class HotCityAdapter(citys: List<HotCityResponse.CityEntity>) : BaseQuickAdapter<HotCityResponse.CityEntity, BaseViewHolder>(R.layout.item_hot_city, citys) {

        /**
         * The cached list is read once per adapter, so highlights reflect the cache at first bind.
         */
        private val mCacheChooseCitys: List<HotCityResponse.CityEntity>? by lazy {
            SimpleLocalCache.instance().cachedChooseCitys
        }

        override fun convert(helper: BaseViewHolder, item: HotCityResponse.CityEntity) {
            val positionIcon: ImageView? = helper.getView(R.id.iv_position)
            positionIcon?.run {
                // Both visibility and padding are set on every bind because views are recycled.
                // Position 0 gets the dp_9 bottom padding, and every other position gets 0.
                visibility = if (helper.layoutPosition == 0) View.VISIBLE else View.GONE
                val padding = if (visibility == View.VISIBLE) {
                    mContext.resources.getDimensionPixelSize(R.dimen.dp_9)
                } else 0
                setPadding(0, 0, 0, padding)
            }

            val textView = helper.getView<TextView>(R.id.tv_hot_city)
            textView?.let {
                it.text = item.city
                // A null background clears the highlight that a recycled view may still carry.
                it.background = if (isInCachedChooseCity(item)) {
                    mContext.resources.getDrawable(R.drawable.shape_hot_city_selected)
                } else {
                    null
                }
            }
        }

        /**
         * Matches on area id only. The id-0 placeholder is highlighted only when a cached entry
         * also has id 0.
         */
        private fun isInCachedChooseCity(itemData: HotCityResponse.CityEntity): Boolean {
            mCacheChooseCitys?.let {
                for (item in it) {
                    if (item.areaid == itemData.areaid) {
                        return true
                    }
                }
            }
            return false
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Real cities log three analytics events with the city name and then fetch the
        // temperature. Position 0 reruns the location flow, including the two-second delay.
        if (position > 0) {
            val city: HotCityResponse.CityEntity =
                adapter.getItem(position) as HotCityResponse.CityEntity
            MobclickAgent.onEvent(this,"CityManagement_HotDomestic",city.city)
            MobclickAgent.onEvent(this,"CityManagement_Select",city.city)
            MobclickAgent.onEvent(this,"Home_City",city.city)
            requestChooseCityTemperature(city)
        } else {
            requestLocation()
        }
    }

    internal fun requestChooseCityTemperature(city: HotCityResponse.CityEntity) {
        // The temperature is optional. Success and failure both end in cacheLocationCity with
        // upload and navigation enabled. On success, min and max are formatted through the
        // add_city_temperature string before caching.
        mHomeApi.getHomeData(
            bindToLifecycle(),
            object : ResponseCallback<BasicResponse<HomeResponse>> {
                override fun onSuccess(response: BasicResponse<HomeResponse>?) {
                    response?.data?.today?.temperature?.let {
                        city.temperature = getString(R.string.add_city_temperature, it.min, it.max)
                    }
                    cacheLocationCity(city, true, true)
                }

                override fun onFailed(ex: RequestException) {
                    cacheLocationCity(city, true, true)
                }
            }, city.areaid.toString()
        )
    }
}

/*
 * Shows one city's weather page inside the main activity and fills it from four independent
 * requests started by loadData: home weather, warm tips, rain outlook and life services. The
 * home-weather reply drives most of the page: alarms, today and tomorrow cards, the digit-image
 * temperatures and the child forecast fragment, and it may also refresh the desktop widget cache
 * and the cached city list. Click listeners are attached in onContentReady before loading, and
 * they read state the callbacks store later: the alarm levels, the rain reply and the weather icon
 * URL. Several public getters read back what was drawn, and onSelect either reloads or only
 * reapplies the background when the page becomes the selected one.
 */
package com.oblefen.weather.home.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import com.sunfusheng.marqueeview.MarqueeView
import com.umeng.analytics.MobclickAgent
import com.oblefen.weather.MainActivity2
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.WebActivity
import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.basic.fragment.BasicFragment
import com.oblefen.weather.core.advertisement.LocationService
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.core.config.DomainConfig
import com.oblefen.weather.core.helper.imageloader.ImageLoader
import com.oblefen.weather.core.network.exception.RequestException
import com.oblefen.weather.core.network.observer.DefaultCallback
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.core.widget.DesktopWidget
import com.oblefen.weather.entrance.model.entity.HotCityResponse
import com.oblefen.weather.home.activity.RainDetailActivity
import com.oblefen.weather.home.activity.WeatherQuatityActivity
import com.oblefen.weather.home.model.HomeApi
import com.oblefen.weather.home.model.entity.HomeResponse
import com.oblefen.weather.home.model.entity.LifeServiceEntity
import com.oblefen.weather.home.model.entity.RainInfoResponse
import com.oblefen.weather.home.model.entity.WarmTipsEntity

class WeatherFragment : BasicFragment() {
    /**
     * Top weather block whose height is set in initViewData to the bottom view's y position.
     */
    var clTopWeather: View? = null
    /**
     * Last rain reply; stays null until loadRainInfo succeeds, and until then the rain prompt
     * click does nothing.
     */
    private var mRainInfo: RainInfoResponse? = null
    /**
     * Returns the field declared just below; that works because this function is only called after
     * construction has finished.
     */
    override fun getMLayoutRes() = mLayoutRes
    private val mLayoutRes = R.layout.fragment_weather
    private val mHomeApi: HomeApi by lazy { HomeApi() }
    /**
     * Weather id of the last today data received; it stays -1 until a reply carries today data,
     * and onSelect passes it to the activity background.
     */
    private var mWeatherId = -1
    /**
     * Alarm level strings in marquee order, so a clicked item's position indexes this list
     * directly.
     */
    private val mAlarmLevel by lazy{ mutableListOf<String>() }
    /**
     * Last non-empty today image URL; it is copied into the rain info when the rain detail page is
     * opened.
     */
    private var mWeatherIcon = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Kept so initViewData can resize the block once the bottom view has been laid out.
        clTopWeather = view?.findViewById(R.id.cl_top_weather)
        return view
    }

    override fun onContentReady(savedInstanceState: Bundle?) {
        // Listeners are attached before loadData starts, so a tap that comes early finds empty
        // state rather than a missing listener.
        initViewData()
        observeWarmTips()
        observeWeatherAlarm()
        observeRainDetail()
        observeAirQuality()
        observeTodayWeather()
        observeTomorrowWeather()
        loadData()
    }

    private fun initViewData() {
        try {
            (activity as? MainActivity2)?.getBottomView()?.let { bottomView ->
                bottomView.post {
                    // This makes the top block reach exactly down to the bottom view's top edge;
                    // any exception from the cast or lookup is swallowed.
                    clTopWeather?.layoutParams?.height = bottomView.y.toInt()
                }
            }
        }catch (e: Exception) {

        }
        // Starting with empty digit containers is what onSelect checks to decide whether data was
        // ever bound.
        requireView().findViewById<LinearLayout>(R.id.ll_temperature_current).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.ll_temperature2).removeAllViews()
    }

    /**
     * Starts four requests with no order between them; each callback binds only its own part of
     * the page.
     */
    fun loadData() {
        loadTopWeatherData()
        loadWarmTips()
        loadRainInfo()
        loadLifeServiceData()
    }

    fun getCurrentCityName(): String {
        val cityInfo = getCurrentCityInfo()
        // Uses the district when one is present and otherwise the city.
        return if (!TextUtils.isEmpty(cityInfo.district)) cityInfo.district else cityInfo.city
    }

    fun getCurrentCityInfo(): HotCityResponse.CityEntity {
        // When arguments exist they must hold a CityEntity under CITY_INFO; otherwise the cast
        // fails.
        return if (arguments != null) {
            arguments?.getSerializable(CITY_INFO) as HotCityResponse.CityEntity
        } else {
            // Without arguments the city comes from the location service, with a fixed default
            // city name and an empty district as fallbacks.
            HotCityResponse.CityEntity(
                LocationService.areaId,
                LocationService.locationInfo?.city ?: "北京",
                LocationService.locationInfo?.district ?: ""
            )
        }
    }

    fun getCurrentTemperature(): ArrayList<Drawable?> {
        // Collects the drawable of each digit image in the current-temperature row; the list is
        // empty before temperature is bound.
        return requireView().findViewById<LinearLayout>(R.id.ll_temperature_current)?.let { it.children.map { view -> (view as ImageView).drawable}.toCollection(ArrayList<Drawable?>()) } ?: ArrayList()
    }

    fun getTodayWeatherIcon(): Drawable? {
        return requireView().findViewById<ImageView>(R.id.iv_weather_today1).drawable
    }

    fun getTodayWeatherText(): CharSequence {
        return requireView().findViewById<TextView>(R.id.tv_weather).text
    }

    fun getTodayTemperature(): ArrayList<Drawable?> {
        // Returns the min, divider and max images in order, and each child is assumed to be an
        // ImageView.
        return requireView().findViewById<LinearLayout>(R.id.ll_temperature2).children.map { (it as ImageView).drawable }.toCollection(ArrayList<Drawable?>())
    }

    fun getAirQualityIcon(): Drawable? {
        // Index 0 is the left compound drawable that bindAirData sets.
        return requireView().findViewById<TextView>(R.id.tv_air_quality).compoundDrawables[0]
    }

    fun getAirQualityText(): CharSequence {
        return requireView().findViewById<TextView>(R.id.tv_air_quality).text
    }

    private fun observeWarmTips() {
        requireView().findViewById<TextView>(R.id.tv_tips).setOnClickListener {
        }
    }

    private fun observeWeatherAlarm() {
        requireView().findViewById<MarqueeView>(R.id.mv_weather_alarm).setOnItemClickListener(object:
            MarqueeView.OnItemClickListener {
            override fun onItemClick(position: Int, textView: TextView?) {
                // Nothing is opened until bindAlarmData has filled the level list.
                if (mAlarmLevel.isEmpty()) {
                    return
                }
                // Drops the last four characters; for an item built as type + a two-character
                // level + the two-character suffix in bindAlarmData, only the type is left as the
                // event label.
                val text = textView?.text ?: ""
                MobclickAgent.onEvent(
                    context,
                    "Home_EarlyWarning",
                    text.subSequence(0, text.length - 4).toString()
                )

                val homeWeatherAlarmUrl =
                    DomainConfig.getHomeWeatherAlarmUrl(position, getCurrentCityInfo().areaid)
                // The page title is the city alone, or the city and district joined by a space.
                val webTitle = if (TextUtils.isEmpty(getCurrentCityInfo().district)) {
                    getCurrentCityInfo().city
                } else {
                    getCurrentCityInfo().city + " " + getCurrentCityInfo().district
                }
                val bundle = Bundle()
                bundle.putString(WebActivity.WEB_URL, homeWeatherAlarmUrl)
                bundle.putString(WebActivity.WEB_TITLE, webTitle)
                // Each of the four recognised level strings picks a title-bar color resource; any
                // other level adds no color and the page opens with its default.
                when (mAlarmLevel[position]) {
                    "黄色" -> bundle.putInt(WebActivity.WEB_TITLE_BAR_COLOR_RESOURCE, R.color.cFCB800)
                    "橙色" -> bundle.putInt(WebActivity.WEB_TITLE_BAR_COLOR_RESOURCE, R.color.cF57223)
                    "红色" -> bundle.putInt(WebActivity.WEB_TITLE_BAR_COLOR_RESOURCE, R.color.cE82A2A)
                    "蓝色" -> bundle.putInt(WebActivity.WEB_TITLE_BAR_COLOR_RESOURCE, R.color.c4A6CE2)
                }
                startActivity(WebActivity::class.java, bundle)
            }
        })
    }

    private fun observeRainDetail() {
        requireView().findViewById<TextView>(R.id.tv_prompt_future).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val rainInfo = mRainInfo
                // The shared rain object is changed in place before it is passed on, so later
                // opens see the same icon and weather text.
                rainInfo?.let {
                    // The rain reply's own icon is kept when no today image has been bound yet.
                    if (!TextUtils.isEmpty(mWeatherIcon)) {
                        rainInfo.icon = mWeatherIcon
                    }
                    val text = (requireView().findViewById<TextView>(R.id.tv_weather)).text
                    // The weather text is copied from what is on screen, which is empty if the
                    // home data has not arrived.
                    rainInfo.weather = text?.toString() ?: ""
                    val bundle = Bundle()
                    bundle.putString(RainDetailActivity.RAIN_CITY, getCurrentCityName())
                    bundle.putSerializable(RainDetailActivity.RAIN_INFO, rainInfo)
                    startActivity(RainDetailActivity::class.java, bundle)
                }
            }
        })
    }

    private fun observeAirQuality() {
        requireView().findViewById<TextView>(R.id.tv_air_quality).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The air quality page only gets the area id and loads its own data.
                startActivity(
                    Intent(context, WeatherQuatityActivity::class.java).putExtra(
                        "areaid",
                        getCurrentCityInfo().areaid
                    )
                )
                MobclickAgent.onEvent(context, "Home_Air")
            }

        })
    }

    private fun observeTodayWeather() {
        requireView().findViewById<LinearLayout>(R.id.ll_today).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only records an analytics event for the today card and does nothing else.
                MobclickAgent.onEvent(context, "Home_WeatherBottom", "今日天气")
            }
        })
    }

    private fun observeTomorrowWeather() {
        requireView().findViewById<LinearLayout>(R.id.ll_tomorrow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only records an analytics event for the tomorrow card.
                MobclickAgent.onEvent(context, "Home_WeatherBottom", "明日天气")
            }
        })
    }

    fun onSelect() {
        // An empty current-temperature row means no today data was ever bound, so everything is
        // fetched again; otherwise only the background is reapplied from the stored id.
        if (requireView().findViewById<LinearLayout?>(R.id.ll_temperature_current)?.childCount == 0) {
            loadData()
        }else{
            setBackground(mWeatherId)
        }
    }

    private fun setBackground(weatherId: Int) {
        (activity as? MainActivity2)?.setBackground(weatherId)
    }

    companion object {
        const val CITY_INFO = "cityInfo"
    }

    private fun loadTopWeatherData() {
        // The request is bound to the fragment lifecycle, and the area id comes from
        // getCurrentCityInfo.
        mHomeApi.getHomeData(bindToLifecycle(), object : ResponseCallback<BasicResponse<HomeResponse>> {
            override fun onSuccess(response: BasicResponse<HomeResponse>?) {
                try {
                    // The activity's refresh indicator is ended on success, on empty data and on
                    // failure alike.
                    completeRefresh()
                    if (null == response?.data) {
                        // A reply without data takes the failure path, which shows the
                        // request-failed prompt.
                        onFailed(RequestException(""))
                        return
                    }
                    // The fragment may have left its activity while the request ran; binding views
                    // then would fail.
                    if (!isAdded || isDetached) {
                        return
                    }
                    // An empty prompt replaces any failure message left from an earlier request.
                    showHomeRequestPrompt("")
                    val homeResponse = response.data!!
                    val today = homeResponse.today
                    if (null != today) {
                        // Only the page the activity is showing changes the background, but every
                        // page stores its weather id for onSelect.
                        if (isShowCurrent()) {
                            setBackground(today.weatherId)
                        }
                        mWeatherId = today.weatherId
                    }

                    // Top views are bound before the forecast fragment; an exception in either is
                    // swallowed, so what was bound up to that point stays on screen.
                    bindTopWeatherData(response.data!!)
                    bindWeatherForecastData(response.data!!)
                } catch (e: Exception) {
                }
            }

            override fun onFailed(ex: RequestException) {
                completeRefresh()
                showHomeRequestPrompt(getString(R.string.request_failed))
            }

        }, getCurrentCityInfo().areaid.toString())
    }

    private fun isShowCurrent() : Boolean{
        // Checks by reference whether the activity's shown weather page is this fragment.
        return (activity as? MainActivity2)?.getCurrentShowWeather() == this
    }

    private fun completeRefresh() {
        (activity as? MainActivity2)?.completeRefresh()
    }

    private fun showHomeRequestPrompt(prompt: String) {
        (activity as? MainActivity2)?.showHomeRequestPrompt(prompt)
    }

    private fun loadRainInfo() {
        mHomeApi.getRainInfo(bindToLifecycle(), object : DefaultCallback<RainInfoResponse>() {
            override fun onSuccess(response: RainInfoResponse?) {
                // The reply is stored and shown only while the fragment is added, since
                // requireView would throw otherwise.
                if (isAdded) {
                    mRainInfo = response
                    val promptFuture = requireView().findViewById<TextView>(R.id.tv_prompt_future)
                    promptFuture.text = getString(
                        if (response?.isHasRainOfNext2Hour() == true) {
                            R.string.has_rain_of_next_2_hour
                        } else {
                            R.string.no_rain_of_next_2_hour
                        }
                    )
                }
            }
        }, getCurrentCityInfo().areaid.toString())
    }

    private fun loadWarmTips() {
        mHomeApi.getWarmTips(bindToLifecycle(), object : DefaultCallback<BasicResponse<WarmTipsEntity>>() {
            override fun onSuccess(response: BasicResponse<WarmTipsEntity>?) {
                // The tips text is made visible only when a reply with data arrives while the
                // fragment is added.
                response?.data?.let {
                    if (isAdded) {
                        val tipsPrompt = requireView().findViewById<TextView>(R.id.tv_tips)
                        tipsPrompt.text = it.title
                        requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                    }
                }
            }
        }, getCurrentCityInfo().areaid.toString())
    }

    //-------------------bind top weather data-----------------------
    private fun bindTopWeatherData(data: HomeResponse) {
        // bind disaster warning data
        val alarmData = data.alarm
        // With no alarms, bindAlarmData is not called, so the marquee and the warning row keep
        // their earlier state.
        if (alarmData != null && !alarmData.isEmpty()) {
            bindAlarmData(alarmData)
        }
        bindTodayWeather(data.today)
        bindTomorrowWeather(data.tomorrow)
    }

    //------------------------bind weather forecast data------------------------
    private fun bindWeatherForecastData(data: HomeResponse) {
        val weatherForecastFragment =
            childFragmentManager.findFragmentById(R.id.f_weather_forecast) as? WeatherForecastFragment
        // Skipped when the layout has no forecast child fragment of that type.
        weatherForecastFragment?.let {
            it.bind24HourWeatherForecast(data.today, data.hour)
            it.bindFifteenDayWeatherForecast(data.fifteen)
        }
    }

    //----------------------bind every top view data----------------------------
    private fun bindAlarmData(alarmDatas: List<HomeResponse.AlarmEntity>) {
        val alarms = mutableListOf<String>()
        // levels are looked up by marquee position, so they must match the new list
        mAlarmLevel.clear()
        for (i in alarmDatas.indices) {
            val alarmData = alarmDatas[i]
            mAlarmLevel.add(alarmData.level)
            // An item reads type, level, then the fixed suffix; the click handler strips the last
            // four characters to get back to the type.
            alarms.add(alarmData.type + alarmData.level + "预警")
        }

        // The marquee starts scrolling the new list, and the warning row is revealed only from
        // here.
        requireView().findViewById<MarqueeView>(R.id.mv_weather_alarm).startWithList(alarms)
        val llDisasterWarning = requireView().findViewById<LinearLayout>(R.id.ll_disaster_warning)
        llDisasterWarning.visibility = View.VISIBLE
    }

    private fun bindTodayWeather(todayData: HomeResponse.TodayEntity?) {
        if (todayData == null) {
            return
        }
        try {
            // The current-temperature row is cleared before new digits are added, so repeated
            // binds do not stack images.
            requireView().findViewById<LinearLayout?>(R.id.ll_temperature_current)?.removeAllViews()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        if (!TextUtils.isEmpty(todayData.img)) {
            mWeatherIcon = todayData.img
            // Only the first today icon gets a white color filter; the second one keeps its own
            // colors.
            requireView().findViewById<ImageView>(R.id.iv_weather_today1).setColorFilter(Color.parseColor("#ffffff"))
            ImageLoader.loadImgToView(todayData.img, requireView().findViewById(R.id.iv_weather_today1))
            ImageLoader.loadImgToView(todayData.img, requireView().findViewById(R.id.iv_weather_today))
        }
        requireView().findViewById<TextView>(R.id.tv_weather).text = todayData.weather
        requireView().findViewById<TextView>(R.id.tv_weather2).text = todayData.weather
        // This text is set to null when the reply has no air data.
        requireView().findViewById<TextView>(R.id.tv_kongqizhiliang).text = todayData.air?.aqi_des
        todayData.temperature?.let {
            bindTodayTemperature(it)
        }
        todayData.air?.let {
            bindAirData(it)
        }
        // Pressure is shown as a number followed by the unit hPa.
        requireView().findViewById<TextView>(R.id.tv_air_pressure).text = todayData.pressure.toString() + " hPa"
        if (!TextUtils.isEmpty(todayData.humidity)) {
            try {
                // Humidity arrives as a fraction string, so 0.65 becomes 65%; a value that does
                // not parse leaves both labels as they were.
                requireView().findViewById<TextView>(R.id.tv_humidity_percent).text = (100 * (todayData.humidity.toDouble())).toInt().toString() + "%"
                requireView().findViewById<TextView>(R.id.tv_shidu).text = "湿度 " + (100 * (todayData.humidity.toDouble())).toInt() + "%"
            }catch (e: NumberFormatException) {

            }
        }
        todayData.wind?.let {
            requireView().findViewById<TextView>(R.id.tv_wind).text = it.direction
            requireView().findViewById<TextView>(R.id.tv_wind_level).text = it.power
            // The combined label joins direction and power with no separator.
            requireView().findViewById<TextView>(R.id.tv_feng).text = it.direction + it.power
        }

        // Only the page for the located city writes the widget cache and refreshes the desktop
        // widget; a missing current temperature is cached as 0.
        if (getCurrentCityInfo().isLocationData == true) {
            SimpleLocalCache.instance()
                .cacheWidgetWeatherData(
                    DesktopWidget.WidgetWeatherData(
                        todayData.img, todayData.weather, todayData.temperature?.now
                            ?: "0",
                        getString(R.string.air) + (todayData.air?.aqi_des ?: ""),
                        getCurrentCityName()
                    )
                )
            DesktopWidget.update(context)
        }
    }

    private fun bindTodayTemperature(temperature: HomeResponse.TemperatureEntity) {
        // Large digits go in the current row; the second row uses small digits laid out as min,
        // divider, max.
        setTemperature(temperature.now, true, requireView().findViewById<LinearLayout>(R.id.ll_temperature_current))
        // Plain text form, for example min 3 and max 10 gives 3°/10°.
        val tvTodayDetailTemperature = temperature.min + "°" + "/" + temperature.max + "°"

        // This row is cleared here, and setTemperature only appends to it.
        requireView().findViewById<LinearLayout>(R.id.ll_temperature2)?.removeAllViews()
        // For min 3 and max 10 the row becomes 3, °, /, 1, 0, ° since each call ends its number
        // with a degree image.
        setTemperature(temperature.min, false, requireView().findViewById(R.id.ll_temperature2))
        requireView().findViewById<LinearLayout>(R.id.ll_temperature2).addView(
            createNumberImage(
                getTemperature(
                    12,
                    false
                )
            )
        )
        setTemperature(temperature.max, false, requireView().findViewById(R.id.ll_temperature2))
        requireView().findViewById<TextView>(R.id.tv_temperature).text = tvTodayDetailTemperature

        //更新缓存中的温度
        refreshCachedCurrentCityData(temperature)
    }

    private fun refreshCachedCurrentCityData(temperature: HomeResponse.TemperatureEntity) {
        // Nothing happens when no chosen cities are cached.
        SimpleLocalCache.instance().cachedChooseCitys?.let {
            val currentCityCode = getCurrentCityInfo().areaid
            for (cityEntity in it) {
                // Every cached entry with the current area id gets the new min/max text, and the
                // whole list is then written back.
                if (cityEntity.areaid == currentCityCode) {
                    cityEntity.temperature =
                        getString(R.string.add_city_temperature, temperature.min, temperature.max)
                }
            }
            SimpleLocalCache.instance().cacheChooseCitys(it)
        }
    }

    private fun bindAirData(air: HomeResponse.TodayEntity.AirEntity) {
        // setCompoundDrawables uses the drawable's existing bounds, so they are set to its minimum
        // size first.
        val drawable = resources.getDrawable(air.getAirIconRes())
        drawable.bounds = Rect(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        requireView().findViewById<TextView>(R.id.tv_air_quality).setCompoundDrawables(drawable, null, null, null)
        val aqiDes = SpannableString(air.aqi_des)
        // Only the description is colored; the label before it and the ":aqi" after it keep the
        // default color.
        aqiDes.setSpan(ForegroundColorSpan(resources.getColor(air.getAirTextColorRes())), 0, aqiDes.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Text is the air label, then the colored description, then a colon and the AQI value.
        requireView().findViewById<TextView>(R.id.tv_air_quality).setText(SpannableStringBuilder(getString(R.string.air)).append(aqiDes).append(":" + air.aqi))
    }

    private fun setTemperature(
        temperatureText: String?,
        isLarge: Boolean,
        temperatureContainer: LinearLayout
    ) {
        // A null or empty value adds nothing, not even the degree image.
        if (TextUtils.isEmpty(temperatureText)) {
            return
        }
        // Each character becomes one image: a digit maps to its image, '-' to the link image, and
        // any other character such as '.' fails to parse and is skipped.
        val temperatureChars = temperatureText!!.toCharArray()
        for (temperatureChar in temperatureChars) {
            val temperature = if (temperatureChar == '-') {
                getTemperature(11, isLarge)
            } else {
                try {
                    getTemperature(temperatureChar.toString().toInt(), isLarge)
                } catch (e: NumberFormatException) {
                    -1
                }
            }
            if (temperature != -1) {
                temperatureContainer.addView(createNumberImage(temperature))
            }
        }
        // This checks the container's total child count, so in the second row a degree image
        // follows the max even when only earlier children are present.
        if (temperatureContainer.childCount > 0) {
            // Example: "-5" in the large row gives the link image, the 5 image and then the degree
            // image.
            temperatureContainer.addView(createNumberImage(getTemperature(10, isLarge)))
        }
    }

    private fun createNumberImage(numberRes: Int): ImageView {
        val imageView = ImageView(context)
        // Wrap-content sizing makes each digit image take its drawable's own size.
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        imageView.setImageResource(numberRes)
        return imageView
    }

    private fun bindTomorrowWeather(tomorrowData: HomeResponse.TomorrowEntity?) {
        tomorrowData?.let {
            // Missing min or max values are shown as null text by the string concatenation.
            requireView().findViewById<TextView>(R.id.tv_temperature1).text = it.temp_min + "°/" + it.temp_max + "°"
            requireView().findViewById<TextView>(R.id.tv_weather2_tomorrow).text = it.weather_day.toString()
            requireView().findViewById<TextView>(R.id.tv_kongqizhiliang_tomorrow).text = it.aqi_des.toString()
            if (!TextUtils.isEmpty(it.img)) {
                ImageLoader.loadImgToView(it.img, requireView().findViewById(R.id.iv_weather_tomorrow))
            }
        }
    }

    //----------------------bind life service---------------
    private fun loadLifeServiceData() {
        // Returns early when not added, because the child fragment manager is needed to find the
        // forecast fragment.
        if (!isAdded) {
            return
        }
        (childFragmentManager.findFragmentById(R.id.f_weather_forecast) as? WeatherForecastFragment)?.let { forecastFragment ->
            mHomeApi.getLifeServiceData(bindToLifecycle(), object : ResponseCallback<BasicResponse<List<LifeServiceEntity>>> {
                override fun onSuccess(response: BasicResponse<List<LifeServiceEntity>>?) {
                    response?.let {
                        // The list is passed on even if data is null; a failure is ignored and
                        // leaves the life service section as it was.
                        forecastFragment.bindLifeService(it.data)
                    }
                }

                override fun onFailed(ex: RequestException) {
                }
            }, getCurrentCityInfo().areaid.toString())
        }
    }


    override fun onStart() {
        super.onStart()
        // Flipping starts again only when the marquee already holds messages from bindAlarmData.
        if (requireView().findViewById<MarqueeView>(R.id.mv_weather_alarm).messages != null && requireView().findViewById<MarqueeView>(R.id.mv_weather_alarm).messages.isNotEmpty()) {
            requireView().findViewById<MarqueeView>(R.id.mv_weather_alarm).startFlipping()
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with onStart so the marquee does not keep flipping while the fragment is stopped.
        requireView().findViewById<MarqueeView>(R.id.mv_weather_alarm).stopFlipping()
    }

    /**
     * Maps 0 to 9 to digit images, 10 to the degree sign, 11 to the link sign used for '-', and 12
     * to the divider, in large or small size.
     */
    private fun getTemperature(number: Int, isLarge: Boolean): Int {
        return when (number) {
            0 -> {
                if (isLarge) R.mipmap.ic_number_0_large else R.mipmap.ic_number_0_small
            }
            1 -> {
                if (isLarge) R.mipmap.ic_number_1_large else R.mipmap.ic_number_1_small
            }
            2 -> {
                if (isLarge) R.mipmap.ic_number_2_large else R.mipmap.ic_number_2_small
            }
            3 -> {
                if (isLarge) R.mipmap.ic_number_3_large else R.mipmap.ic_number_3_small
            }
            4 -> {
                if (isLarge) R.mipmap.ic_number_4_large else R.mipmap.ic_number_4_small
            }
            5 -> {
                if (isLarge) R.mipmap.ic_number_5_large else R.mipmap.ic_number_5_small
            }
            6 -> {
                if (isLarge) R.mipmap.ic_number_6_large else R.mipmap.ic_number_6_small
            }
            7 -> {
                if (isLarge) R.mipmap.ic_number_7_large else R.mipmap.ic_number_7_small
            }
            8 -> {
                if (isLarge) R.mipmap.ic_number_8_large else R.mipmap.ic_number_8_small
            }
            9 -> {
                if (isLarge) R.mipmap.ic_number_9_large else R.mipmap.ic_number_9_small
            }
            10 -> {
                if (isLarge) R.mipmap.ic_degree_large else R.mipmap.ic_degree_small
            }
            11 -> {
                if (isLarge) R.mipmap.ic_number_link_large else R.mipmap.ic_number_link_small
            }
            12 -> {
                // The divider comes only in small size, whatever isLarge is.
                R.mipmap.ic_divide_small
            }
            else -> {
                // -1 marks "no image", and setTemperature skips it.
                return -1
            }
        }
    }

    fun getWeatherForecastFragment(): WeatherForecastFragment? {
        // Returns null when no forecast child of that type is attached.
        return childFragmentManager.findFragmentById(R.id.f_weather_forecast) as? WeatherForecastFragment
    }
}

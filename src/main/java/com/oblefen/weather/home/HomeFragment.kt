/*
 * Shows a swipeable pager of weather pages, one per city, under a header that names the current
 * city. When the content is ready it wires the header buttons and then picks a city. A known or
 * fresh location is put first in the cached city list. A failed location falls back to the first
 * cached city or to a fixed default. Both paths end in initViewDataWithCity, which builds the
 * pages from the cache. On each resume after the first, the pager is rebuilt if the cache changed,
 * and it jumps to any city picked in the city manager. The host must be MainActivity2, and a
 * floating icon ad is set up after the pages.
 */
package com.oblefen.weather.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.amap.api.location.AMapLocation
import com.dorvanor.sdk.BDAdvanceFloatIconAd
import com.dorvanor.sdk.BDAdvanceFloatIconListener
import com.dorvanor.sdk.BDAppNativeOnClickListener
import com.dorvanor.sdk.manager.BDManager
import com.rd.PageIndicatorView
import com.umeng.analytics.MobclickAgent
import com.oblefen.weather.MainActivity2
import com.oblefen.weather.R
import com.oblefen.weather.basic.adapter.V4FragmentPagerAdapter
import com.oblefen.weather.basic.fragment.BasicFragment
import com.oblefen.weather.core.advertisement.LocationService
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.entrance.model.entity.HotCityResponse
import com.oblefen.weather.home.activity.CityManagerActivity
import com.oblefen.weather.home.fragment.WeatherFragment
import com.oblefen.weather.home.widget.AdaptViewPager
import com.oblefen.weather.home.widget.takephoto.TakePhotoActivity
import com.oblefen.weather.sdklibrary.bxm.TestPlayVideo
import java.util.ArrayList

class HomeFragment : BasicFragment(), ViewPager.OnPageChangeListener {

    @LayoutRes
    override fun getMLayoutRes(): Int = R.layout.fragment_home

    /**
     * Index into the cached city list that the city manager returned, or -1 for none.
     * onActivityResult sets it, and the next refreshFragmentsOnDifferentCache consumes it and
     * resets it to -1.
     */
    private var mSelectedPosition = -1
    /**
     * The first resume follows straight after the pager is built from the cache, so onResume skips
     * the cache comparison that one time.
     */
    var isFirstLoad = true

    /**
     * Every observe call and initViewData call requireView, so they all depend on the view already
     * existing; the pages may appear now or only later, when the location callback fires.
     */
    override fun onContentReady(savedInstanceState: Bundle?) {

        observeCamera()

        observeAddCity()

        observeShare()

        observeMore()

        initViewData()

        initAD()
    }


    /**
     * The permission request runs before loadAd, and any Exception from either one is swallowed
     * here.
     */
    private fun initAD() {
        try {
            BDManager.getStance().requestPermission(activity);
            loadAd();
        } catch (e: java.lang.Exception) {

        }

    }

    private fun initViewData() {
        // A null locationInfo means no location yet, so a request is made and the pages wait for
        // the listener. initViewDataWithCity clears the listener once either callback arrives.
        if (LocationService.locationInfo == null) {
            LocationService.requestLocation()
            LocationService.setLocationListener(object : LocationService.OnLocationListener {
                override fun onSuccess(location: AMapLocation) {
                    initViewDataWithLocation(location)
                }

                override fun onFailed(location: AMapLocation) {
                    // Falls back to the first cached city. If the cache is null or empty, it uses
                    // a default entity with LocationService.areaId, a fixed city name and an empty
                    // district. Example: a cache of [A, B] gives A, and an empty cache gives the
                    // default.
                    val cachedCitys = SimpleLocalCache.instance()
                        .getCachedChooseCitys()
                    var selectedPosition = -1
                    if (cachedCitys != null && cachedCitys.size > 0) {
                        selectedPosition = 0
                    }
                    var cityEntity: HotCityResponse.CityEntity =
                        HotCityResponse.CityEntity(LocationService.areaId, "北京市", "")
                    if (selectedPosition != -1) {
                        cityEntity = cachedCitys[selectedPosition]
                    }
                    initViewDataWithCity(cityEntity)
                }
            })
        } else {
            initViewDataWithLocation(LocationService.locationInfo!!)
        }
    }

    /**
     * Example: a cache of [oldLoc, X, Y] has oldLoc removed and leaves [X, Y]. Then [newLoc, X, Y]
     * is passed to cacheChooseCitys, and newLoc seeds the pages.
     */
    private fun initViewDataWithLocation(location: AMapLocation) {
        val locationCityEntity: HotCityResponse.CityEntity
        var cachedCitys = SimpleLocalCache.instance()
            .getCachedChooseCitys()
        // Earlier location entries are dropped from the list and the cache. The fresh location
        // entity is flagged as location data and becomes page 0 and the first cached city.
        cachedCitys?.run {
            // Remove through the iterator so the loop survives the removal
            val iterator = this.iterator()
            while (iterator.hasNext()) {
                val cityEntity = iterator.next()
                if (cityEntity.isLocationData) {
                    iterator.remove()
                    SimpleLocalCache.instance()
                        .removeCacheChooseCitys(cityEntity)
                }
            }
        }
        // The fourth argument, true, is the isLocationData flag. The removal loop above and the
        // location icon in onPageSelected both rely on it. The area id comes from LocationService,
        // not from the location fix.
        locationCityEntity = HotCityResponse.CityEntity(
            LocationService.areaId,
            location.city, location.district, true
        )
        SimpleLocalCache.instance().cacheChooseCitys(listOf(locationCityEntity) + (cachedCitys ?: listOf()))
        initViewDataWithCity(locationCityEntity)

    }

    private fun initViewDataWithCity(cityEntity: HotCityResponse.CityEntity) {

        // Clearing the listener stops later location callbacks from building the pages a second
        // time.
        LocationService.setLocationListener(null)
        // The district wins when it is not empty. Example: city "X" with district "" shows "X",
        // and city "X" with district "Y" shows "Y".
        val cityName =
            if (TextUtils.isEmpty(cityEntity.district)) cityEntity.city else cityEntity.district
        setActivityCurrentLocation(cityName, true)
        // requireView would throw once detached or once the view is gone; the activity is still
        // told the city name before this check.
        if (isDetached() || view == null) {
            return
        }
        val tvCurrentPosition = requireView().findViewById<TextView>(R.id.tv_current_position)
        tvCurrentPosition.text = cityName
        //先装载一个所选城市天气
        installWeatherFragments(cityEntity)

    }

    /**
     * Does nothing when detached. If the host is not MainActivity2, the cast throws.
     */
    private fun setActivityCurrentLocation(cityName: String?, isLocationCity: Boolean) {
        val activity = activity
        if (activity != null) {
            (activity as MainActivity2).setCurrentLocation(cityName, isLocationCity)
        }
    }

    /**
     * Throws if called before the view exists or after it is destroyed.
     */
    fun getRootViewBackground(): View {
        return requireView().findViewById(R.id.v_background)
    }

    override fun onResume() {
        super.onResume()
        if (!isFirstLoad) {
            //刷新数据
            refreshFragmentsOnDifferentCache()
        }
        isFirstLoad = false

    }

    /**
     * Compares the pages with the cache, first by count and then by area id. Example: pages [L, A,
     * B] and cache [L, A, C] have equal counts, but B is missing from the cache, so the pager is
     * rebuilt as [L, new A, new C]. Unchanged cities also get fresh fragments.
     */
    private fun refreshFragmentsOnDifferentCache() {
        val vpCityWeather = requireView().findViewById<AdaptViewPager>(R.id.vp_city_weather)
        val presentAdapter = vpCityWeather.adapter
        if (presentAdapter != null) {
            // installWeatherFragments is the only place that sets the adapter, so this cast
            // matches it.
            val useAdapter = presentAdapter as V4FragmentPagerAdapter<WeatherFragment>
            val cacheWeatherCitys = SimpleLocalCache.instance().getCachedChooseCitys()
            var isDataChange = false
            if (cacheWeatherCitys != null && !cacheWeatherCitys.isEmpty()) {
                if (useAdapter.count != cacheWeatherCitys.size) {
                    isDataChange = true
                } else {
                    val fragments: List<WeatherFragment?> = useAdapter.fragments
                    for (fragment in fragments) {
                        // Each check scans the whole cache, so the comparison costs pages times
                        // cities. A null page throws at the !!.
                        if (!isInCache(fragment!!.getCurrentCityInfo(), cacheWeatherCitys)) {
                            isDataChange = true
                        }
                    }
                }
                if (isDataChange) {
                    //将被删除的缓存清除
                    //第一步，得到定位的页面
                    val locationFragment = useAdapter.fragments[0]
                    //清空所有fragments
                    useAdapter.fragments.clear()
                    //加上定位城市页面
                    useAdapter.fragments.add(locationFragment)
                    // Page 0 is kept whatever the cache holds. Its area id is used to skip its
                    // duplicate in the cache loop.
                    val locationCityId = locationFragment.getCurrentCityInfo().areaid
                    for (cityEntity in cacheWeatherCitys) {
                        //不重复添加定位页面
                        if (cityEntity.areaid == locationCityId) {
                            continue
                        }
                        //加入修改后的页面
                        useAdapter.fragments.add(createWeatherFragment(cityEntity))
                    }
                    // ViewPager sees the new page list only after this notification.
                    presentAdapter.notifyDataSetChanged()
                    val viewPager = requireView().findViewById<AdaptViewPager>(R.id.vp_city_weather)
                    viewPager.offscreenPageLimit = 3
                    // onPageSelected ignores its argument and reads the pager's current page, so
                    // -1 just refreshes the header and selects the shown page.
                    onPageSelected(-1)
                }
            }
            // The picked index is turned into an area id and then into a page index. Example:
            // cache [L, A, C] with a pick of 2 looks up C's page. An index out of range, or an
            // area id with no page, gives -1, which is raised to page 0.
            if (mSelectedPosition != -1) {
                val viewPager = requireView().findViewById<AdaptViewPager>(R.id.vp_city_weather)
                val pickedAreaId = cacheWeatherCitys?.getOrNull(mSelectedPosition)?.areaid
                viewPager.currentItem = useAdapter.fragments.indexOfFirst { it.getCurrentCityInfo().areaid == pickedAreaId }.coerceAtLeast(0)
                mSelectedPosition = -1
            }
        }
    }

    /**
     * Matches by area id only, and returns on the first match.
     */
    private fun isInCache(
        target: HotCityResponse.CityEntity,
        cache: MutableList<HotCityResponse.CityEntity>
    ): Boolean {
        for (each in cache) {
            if (each.areaid == target.areaid) {
                return true
            }
        }
        return false
    }

    private fun observeCamera() {
        requireView().findViewById<ImageView>(R.id.iv_take_photo).setOnClickListener {
            // The tap is logged under an analytics event name before the camera screen opens.
            MobclickAgent.onEvent(context, "Home_Photograph")
            TakePhotoActivity.startActivity(requireContext())
        }
    }

    private fun observeAddCity() {
        requireView().findViewById<LinearLayout>(R.id.ll_current_position).setOnClickListener {
            // The result comes back to onActivityResult with this request code.
            startActivityForResult(Intent(context, CityManagerActivity::class.java), CityManagerActivity.REQUEST_CODE)
        }
    }

    private fun observeShare() {
        requireView().findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            // currentShowWeather is null until the pager has an adapter, so taps before the pages
            // are built do nothing.
            val currentShowWeatherFragment = currentShowWeather
            if (currentShowWeatherFragment != null) {
                (activity as MainActivity2).getBackgroundSnapshot()
            }
        }
    }

    private fun observeMore() {
        requireView().findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            val activity = activity
            if (activity != null) {
                (activity as MainActivity2).openMineDrawer()
                MobclickAgent.onEvent(context, "Home_PersonalCenter")
            }
        }
    }

    /**
     * The given city is always page 0. Cached entries with the same area id are skipped. Example:
     * located area 101 with cache [101, 102] gives pages [101, 102].
     */
    private fun installWeatherFragments(locationCityEntity: HotCityResponse.CityEntity) {
        val fragments: MutableList<WeatherFragment> = ArrayList<WeatherFragment>()
        fragments.add(createWeatherFragment(locationCityEntity))

        val cacheCitys = SimpleLocalCache.instance().getCachedChooseCitys() ?: ArrayList()
        // A null cache counts as an empty list, so the pager always gets its adapter and page
        // listener, with at least the located city's page.
        if (cacheCitys != null) {
            for (cityEntity in cacheCitys) {
                if (cityEntity.areaid == locationCityEntity.areaid) {
                    continue
                }
                fragments.add(createWeatherFragment(cityEntity))
            }
            val pagerAdapter: V4FragmentPagerAdapter<WeatherFragment> =
                V4FragmentPagerAdapter<WeatherFragment>(childFragmentManager, fragments)
            val viewPager = requireView().findViewById<AdaptViewPager>(R.id.vp_city_weather)
            viewPager.adapter = pagerAdapter
            val vpCityWeather = requireView().findViewById<AdaptViewPager>(R.id.vp_city_weather)
            // ViewPager keeps up to three pages alive on each side of the current one.
            vpCityWeather.offscreenPageLimit = 3
            // This registration is what sends swipes to onPageSelected.
            requireView().findViewById<AdaptViewPager>(R.id.vp_city_weather)
                .addOnPageChangeListener(this)
        }
    }

    /**
     * The city travels as a Serializable argument under CITY_INFO, and fragment arguments survive
     * re-creation.
     */
    private fun createWeatherFragment(cityEntity: HotCityResponse.CityEntity): WeatherFragment {
        val weatherFragment: WeatherFragment = WeatherFragment()
        val bundle = Bundle()
        bundle.putSerializable(WeatherFragment.CITY_INFO, cityEntity)
        weatherFragment.arguments = bundle
        return weatherFragment
    }

    /**
     * The position is unused, and the shown page comes from the pager. If the city name is empty,
     * the header is left as it is, but onSelect still runs.
     */
    override fun onPageSelected(position: Int) {
        var cityName: String? = null
        var isLocationCity = false
        val currentShowWeatherFragment = currentShowWeather
        if (currentShowWeatherFragment != null) {
            cityName = currentShowWeatherFragment.getCurrentCityName()
            val cityEntity = currentShowWeatherFragment.getCurrentCityInfo()
            isLocationCity = cityEntity != null && cityEntity.isLocationData
        }

        if (!TextUtils.isEmpty(cityName)) {
            val view = requireView().findViewById<ImageView>(R.id.iv_location_icon1)
            view.visibility = if (isLocationCity) View.VISIBLE else View.INVISIBLE
            val tvCurrentPosition = requireView().findViewById<TextView>(R.id.tv_current_position)
            tvCurrentPosition.text = cityName
            setActivityCurrentLocation(cityName, isLocationCity)
        }
        if (currentShowWeatherFragment != null) {
            currentShowWeatherFragment.onSelect()
        }
    }

    /**
     * When no text is given, the default prompt comes from string resources.
     */
    fun showRequestPrompt(prompt: String = getString(R.string.request_failed)) {
        requireView().findViewById<TextView>(R.id.tv_prompt).text = prompt
    }

    /**
     * Returns null while no adapter is set, for example while the location is still pending.
     * requireView makes it throw once the view is gone.
     */
    val currentShowWeather: WeatherFragment?
        get() {
            val viewPager = requireView().findViewById<AdaptViewPager?>(R.id.vp_city_weather)
            var adapter: PagerAdapter? = null
            if (viewPager != null) {
                adapter = viewPager.adapter
            }
            if (adapter != null) {
                val useAdapter: V4FragmentPagerAdapter<WeatherFragment> =
                    adapter as V4FragmentPagerAdapter<WeatherFragment>
                val vpCityWeather =
                    requireView().findViewById<AdaptViewPager>(R.id.vp_city_weather)
                // A null pager falls back to page 0.
                return useAdapter.getItem((vpCityWeather?.currentItem ?: 0))
            }
            return null
        }

    /**
     * Returns null when no page is shown. Otherwise it forwards to the shown page's loadData.
     */
    fun refresh(): Unit? {
        return currentShowWeather?.loadData()
    }

    /**
     * Only records the index. Android delivers activity results before onResume, so
     * refreshFragmentsOnDifferentCache makes the switch right after.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CityManagerActivity.REQUEST_CODE && data != null) {
            val selectedPosition = data.getIntExtra(CityManagerActivity.SELECTED_CITY_POSITION, -1)
            if (selectedPosition != -1) {
                mSelectedPosition = selectedPosition
            }
        }
    }


    override fun onPageScrollStateChanged(state: Int) {

    }


    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }


    /**
     * Held in a field so onDestroy can release it.
     */
    var bdAdvanceFloatIconAd: BDAdvanceFloatIconAd? = null

    private fun loadAd() {

        try {
            // The ad draws into fl_ad_container. requireView throws if there is no view, and the
            // outer catch absorbs that.
            bdAdvanceFloatIconAd =
                BDAdvanceFloatIconAd(activity, requireView().findViewById(R.id.fl_ad_container), "YOUR_AD_POSITION_ID");
            bdAdvanceFloatIconAd?.setBdAdvanceFloatIconListener(object : BDAdvanceFloatIconListener {
                override fun onActivityClosed() {
                    toast("活动页关闭 ", Toast.LENGTH_LONG)
                }

                override fun onAdShow() {
                    toast("广告展示 ", Toast.LENGTH_LONG)
                }

                override fun onAdFailed() {
                    toast("广告加载失败 ", Toast.LENGTH_LONG)
                }

                override fun onAdClicked() {
                    toast("广告点击 ", Toast.LENGTH_LONG)
                }
            })

            bdAdvanceFloatIconAd?.setBdAppNativeOnClickListener(object : BDAppNativeOnClickListener {
                override fun onActivityClosed() {
                    toast("float onActivityClosed ", Toast.LENGTH_SHORT);
                }

                override fun onClick(type: Int, adid: String) {
                    toast("float onClick:" + type, Toast.LENGTH_SHORT);

                    // Type 1 loads a video with this ad object, and type 2 plays it. Other types
                    // only reach the toast call.
                    if (type == 1) {
                        TestPlayVideo.getInstance().load(activity, bdAdvanceFloatIconAd);
                    } else if (type == 2) {
                        TestPlayVideo.getInstance().play(activity);
                    }
                }
            })

            // A failure in loadAd alone is caught here, so the listeners set above stay attached.
            try {
                bdAdvanceFloatIconAd?.loadAd();
            } catch (e: java.lang.Exception) {

            }
        } catch (e: Throwable) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The field is nulled after destroyAd, so a repeated destroy finds nothing.
        bdAdvanceFloatIconAd?.let {
            it.destroyAd()
            bdAdvanceFloatIconAd = null
        }
    }

    /**
     * Hides four header views for 1000 ms. The restoring runnable is posted on iv_share and calls
     * requireView, so it needs the view to still exist when it runs.
     */
    fun hintTopIcon() {
        requireView().findViewById<ImageView>(R.id.iv_add_city).visibility = View.INVISIBLE
        requireView().findViewById<PageIndicatorView>(R.id.p_indicator).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_share).visibility = View.INVISIBLE
        requireView().findViewById<FrameLayout>(R.id.fl_ad_container).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.iv_share).postDelayed(object : Runnable {
            override fun run() {
                requireView().findViewById<ImageView>(R.id.iv_add_city).visibility = View.VISIBLE
                requireView().findViewById<PageIndicatorView>(R.id.p_indicator).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_share).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.fl_ad_container).visibility = View.VISIBLE

            }
        }, 1000)
    }


    private fun toast(message: String, duration: Int) {
    }
}

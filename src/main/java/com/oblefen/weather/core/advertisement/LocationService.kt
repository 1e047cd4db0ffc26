/*
 * Gets a one-shot device position from the AMap location SDK and maps the reported city and
 * district names to a numeric area code from a bundled city table. install must run first, because
 * both the location client and the asset read use the stored context. The default listener stores
 * the fix, looks up the code and then notifies the app's OnLocationListener. areaId exposes the
 * last code found.
 */
package com.oblefen.weather.core.advertisement

import android.content.Context
import android.text.TextUtils
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.oblefen.weather.core.record.NNLogger
import org.json.JSONArray
import org.json.JSONObject

object LocationService {
    private val tag = LocationService::class.java.simpleName

    private const val DEFAULT_CITY_CODE = 1010101

    /**
     * Set by install; reading it before then throws, so install must precede requestLocation and
     * any lookup.
     */
    private lateinit var applicationContext: Context

    private var listener:OnLocationListener? = null

    var locationInfo: AMapLocation? = null

    /**
     * Stays zero until a successful fix has been matched, and areaId treats zero as no result.
     */
    private var districtCode:Int = 0

    fun setLocationListener(listener: OnLocationListener?) {
        this.listener = listener
    }

    fun install(applicationContext: Context) {
        this.applicationContext = applicationContext
    }

    private fun createLocationClient(listener: AMapLocationListener): AMapLocationClient {
        val locationClient = AMapLocationClient(applicationContext)
        val option = AMapLocationClientOption()
        locationClient.setLocationListener(listener)

        option.isOnceLocation = true
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        option.locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn
        locationClient.setLocationOption(option)
        return locationClient
    }

    /**
     * A null location is dropped silently, and only errorCode 0 counts as success. The code is
     * stored before onSuccess runs, so the app's callback can already read areaId.
     */
    private val locationListener: AMapLocationListener = AMapLocationListener { location ->
        if (null != location) {
            if (location.errorCode == 0) {
                NNLogger.d(tag, "location success")
                NNLogger.d(tag, "the location city info:$location")
                locationInfo = location
                val cityName = location.city
                val districtName = location.district
                districtCode = getCurrentCityCode(cityName,districtName)
                this.listener?.onSuccess(location)
            } else {
                this.listener?.onFailed(location)
            }
        }
    }

    interface OnLocationListener {
        fun onSuccess(info: AMapLocation)
        fun onFailed(info: AMapLocation)
    }

    /**
     * Each call builds a new client. A caller-supplied listener replaces the default one, so
     * locationInfo and districtCode are then left unchanged.
     */
    fun requestLocation(listener: AMapLocationListener? = null) {
        NNLogger.d(tag, ">>>>>>> requestLocation <<<<<<<")
        val locationClient = createLocationClient(listener ?: locationListener)
        locationClient.stopLocation()
        locationClient.startLocation()
    }

    /**
     * Areas are scanned in order and the first positive id wins. Within an area, the first
     * matching city is taken, then the first matching region inside it. For example, "Hangzhou
     * City" matches a city entry named "Hangzhou", and if no region matches, that city's id is
     * returned.
     */
    internal fun getCurrentCityCode(cityName: String, districtName: String): Int {
        if (TextUtils.isEmpty(cityName)) {
            return DEFAULT_CITY_CODE
        }
        for (i in 0 until jsonArray.length()) {
            val area = jsonArray.optJSONObject(i) ?: continue
            val citys = area.optJSONArray("city")
            val city = searchCityInArea(citys, cityName)
            val districts = city?.optJSONArray("region")
            val district = searchDistrictInCity(districts, districtName)
            // The city id is used only when no district matched. A matched district without an id
            // gives 0 from optInt, and the scan moves on to the next area.
            val code = district?.optInt("id") ?: city?.optInt("id") ?: 0
            if (code > 0) return code
        }
        return DEFAULT_CITY_CODE
    }

    private fun searchCityInArea(citys: JSONArray?, cityName: String): JSONObject? {
        return search(citys, cityName)
    }

    private fun searchDistrictInCity(districts: JSONArray?, districtName: String): JSONObject? {
        return search(districts, districtName)
    }

    private fun search(array: JSONArray?, name: String): JSONObject? {
        if(array != null && array.length()>0){
            for (i in 0 until array.length()) {
                val entry = array.optJSONObject(i)
                if (entry != null) {
                    val cityNameInArray = entry.optString("name")
                    // Matching is by containment: the input must contain the entry's name rather
                    // than equal it, and the first such entry wins.
                    if (name.contains(cityNameInArray)) return entry
                }
            }
        }
        return null
    }

    val areaId:Int get() = if(districtCode == 0) DEFAULT_CITY_CODE else districtCode

    /**
     * Read once, on the first lookup, and then cached. The asset is decoded as UTF-8 and is read
     * as an array of areas, each with a "city" array whose entries hold "name", "id" and a
     * "region" array.
     */
    private val jsonArray: JSONArray by lazy {
        val inputStream = try {
            applicationContext.assets.open("citys.json")
        } catch (e: Exception) {
            null
        }
        val result = if (inputStream != null) {
            val bytes = inputStream.readBytes()
            inputStream.close()
            String(bytes)
        } else {
            ""
        }
        JSONArray(result)
    }
}

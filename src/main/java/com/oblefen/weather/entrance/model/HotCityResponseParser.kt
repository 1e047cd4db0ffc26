/*
 * Turns the raw JSON string of the hot city list into a HotCityResponse and reports it to a
 * wrapped callback. onSuccess first reads the envelope fields code, msg and data with
 * parseResponse. Only when code is 1 does it rebuild the city list from data with parseEntity. A
 * different code becomes a RequestException carrying msg and code. A body that is not a JSON
 * object becomes a ServerException. Both failures reach the callback through onFailed.
 */
package com.oblefen.weather.entrance.model

import android.text.TextUtils
import com.google.gson.Gson
import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.core.network.exception.RequestException
import com.oblefen.weather.core.network.exception.ServerException
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.entrance.model.entity.HotCityResponse
import com.oblefen.weather.entrance.model.entity.HotCityResponse.CityEntity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 解析处理热门城市列表
 *
 * */
class HotCityResponseParser(
        private val callback: ResponseCallback<HotCityResponse>) :
        ResponseCallback<String> {
    private val gson = Gson()
    /**
     * 同gson
     * */
    override fun onSuccess(response: String?) {
        val basicResponse = parseResponse(response)
        if (basicResponse != null) {
            // optInt yields 0 for a missing code, so an envelope without a code is reported as a
            // failure.
            if (basicResponse.code == 1) {
                val entity = parseEntity(basicResponse.data)
                // parseEntity returns null when data is empty or malformed, or when it has no
                // domestic entries. That null is passed to the callback as a success.
                callback.onSuccess(entity)
            } else {
                onFailed(RequestException(basicResponse.msg, basicResponse.code))
            }
        } else {
            onServerException()
        }
    }

    /**
     * 同gson
     * */
    override fun onFailed(ex: RequestException) {
        callback.onFailed(ex)
    }

    private fun parseResponse(response: String?): BasicResponse<String>? {
        val jsonObject =
                try {
                    JSONObject(response)
                } catch (e: JSONException) {
                    null
                }
        if (jsonObject != null) {
            val basicResponse = BasicResponse<String>()
            basicResponse.code = jsonObject.optInt("code")
            basicResponse.msg = jsonObject.optString("msg")
            // optString gives the text form of the value, so a nested JSON object is kept as a
            // string for parseEntity to parse again. A missing data field becomes an empty string.
            basicResponse.data = jsonObject.optString("data")
            return basicResponse
        }
        return null
    }

    private fun parseEntity(data: String?): HotCityResponse? {
        if (!TextUtils.isEmpty(data)) {
            val jsonObject =
                    try {
                        JSONObject(data)
                    } catch (e: JSONException) {
                        null
                    }
            var domesticJson: JSONArray? = null
            var domesticSize = 0
            if (jsonObject != null) {
                domesticJson = jsonObject.optJSONArray("domestic")
                domesticSize = domesticJson?.length() ?: 0
            }
            if (domesticJson != null && domesticSize > 0) {
                val domestic = ArrayList<CityEntity>(domesticSize)
                for (i in 0 until domesticSize) {
                    // Each array element is an object that maps city ids to names, and elements
                    // that are not objects are skipped. For example,
                    // {"domestic":[{"7":"Alpha","8":""}]} yields a single CityEntity("7",
                    // "Alpha"), because the empty name for key 8 is dropped.
                    val countryJson = domesticJson.optJSONObject(i) ?: continue
                    val keyIterator = countryJson.keys()
                    while (keyIterator.hasNext()) {
                        val cityId = keyIterator.next()
                        if (!TextUtils.isEmpty(cityId)) {
                            val cityName = countryJson.optString(cityId)
                            if (!TextUtils.isEmpty(cityName)) {
                                val city = CityEntity(cityId, cityName)
                                domestic.add(city)
                            }
                        }
                    }
                }
                return HotCityResponse(domestic, ArrayList())
            }

        }
        return null
    }

    private fun parseCity(citys: JSONArray): List<CityEntity> {
        return ArrayList<CityEntity>(citys.length())
    }

    private fun onServerException() {
        onFailed(ServerException())
    }

}

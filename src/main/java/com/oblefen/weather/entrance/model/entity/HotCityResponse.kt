/*
 * Holds domestic and international hot cities and merges them into one list; each city is a
 * mutable, Serializable record built from a numeric or text area code.
 */
package com.oblefen.weather.entrance.model.entity

import java.io.Serializable

data class HotCityResponse(
    /**
     * 国内
     */
    var domestic: MutableList<CityEntity>,
    /**
     * 国际
     */
    var international: MutableList<CityEntity>) {
    /**
     * Builds a new list with domestic cities first: 3 domestic plus 2 international give 5 items,
     * domestic at indices 0-2; the source lists stay unchanged.
     */
    fun mergeCitys(): ArrayList<CityEntity> {
        val items = ArrayList<CityEntity>()

        if (domestic.isNotEmpty()) {
            items.addAll(domestic)
        }
        if (international.isNotEmpty()) {
            items.addAll(international)
        }
        return items
    }

    data class CityEntity(
        /**
         * 城市区县代码
         */
        var areaid: Int,
        /**
         * 城市名称
         */
        var city: String,
        /**
         * 区县名称
         */
        var district: String = "",
        /**
         * 是否是定位城市
         */
        var isLocationData: Boolean = false,
        /**
         * 气温
         */
        var temperature: String = "",
        var id: Int = -1
    ) : Serializable {
        /**
         * A text area code goes through parseAreaId: "123" becomes 123, while "abc" or a value
         * beyond Int range becomes 0.
         */
        constructor(areaid: String, city: String, district: String = "", isLocationData: Boolean = false, temperature: String = "", id: Int = -1) : this(
            parseAreaId(areaid),
            city,
            district,
            isLocationData,
            temperature,
            id

        )

        companion object {
            private fun parseAreaId(areaid: String): Int {
                return areaid.toIntOrNull() ?: run {
                    0
                }

            }
        }

        /**
         * Overwrites every field in place, so existing references see replaceBy's values.
         */
        fun replace(replaceBy: CityEntity) {
            this.areaid = replaceBy.areaid
            this.city = replaceBy.city
            this.district = replaceBy.district
            this.isLocationData = replaceBy.isLocationData
            this.temperature = replaceBy.temperature
            this.id = replaceBy.id
        }
    }
}

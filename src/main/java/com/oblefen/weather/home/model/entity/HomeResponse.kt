/*
 * Nested data classes hold one home-screen weather response: the area ids, today's conditions,
 * tomorrow's summary, hourly and fifteen-day lists, and alarms. Fields typed with ? can be null
 * and must be checked before use; the rest are declared non-null. AirEntity turns its integer aqi
 * into one of five bands, and its three methods use the same limits to pick a label, a color
 * resource and an icon resource. Only some types implement Serializable: temperature, wind, the
 * fifteen-day entry and its weather part.
 */
package com.oblefen.weather.home.model.entity

import com.oblefen.weather.R
import java.io.Serializable

/**
 * today, hour and alarm are nullable, but tomorrow and fifteen must be given.
 */
data class HomeResponse(
        /** 区县编号 */
        var areaid: String,
        /** 省 */
        var province: String,
        /** 市 */
        var city: String,
        /** 区 */
        var region: String,
        /** 今日天气 */
        var today: TodayEntity?,
        /** 明日天气 */
        var tomorrow: TomorrowEntity,
        /** 小时预测 */
        var hour: List<HourEntity>?,
        /** 15天预测 */
        var fifteen: List<FifteenEntity>,
        /** 预警 */
        var alarm: List<AlarmEntity>?
) {

    /**
     * The string fields default to empty and ftime defaults to 0. Every parameter without a
     * default, from temperature to sunset, must be passed when this is built in Kotlin.
     */
    data class TodayEntity(
            /** 天气更新时间 */
            var hour: String = "",
            /** 天气 */
            var weather: String = "",
            /** 天气id */
            var weatherId: Int = 0,
            /** 天气图标 */
            var img: String = "",
            /** 背景皮肤名 */
            var skin: String = "",
            /** 温度 */
            var temperature: TemperatureEntity?,
            /** 湿度 */
            var humidity: String = "",
            /** 风 */
            var wind: WindEntity?,
            /** 更新时间 */
            var ftime: Long = 0,
            /** 能见度 */
            var visibility: Double,
            /** 气压 */
            var pressure: Int,
            /** 生活指数 */
            var life: LifeEntity?,
            /** 空气质量 */
            var air: AirEntity?,
            /** 日出时间 */
            var sunrise: String,
            /** 日落时间 */
            var sunset: String
    ) {

        /**
         * Each index comes as three strings that share a prefix: the value, a _des description and
         * an _img image.
         */
        data class LifeEntity(
                /** 紫外线指数 */
                var uv: String,
                var uv_des: String,
                var uv_img: String,
                /** 感冒指数 */
                var gm: String,
                var gm_des: String,
                var gm_img: String,
                var co: String,
                var co_des: String,
                var co_img: String,
                /** 洗车指数 */
                var xc: String,
                var xc_des: String,
                var xc_img: String
        )

        data class AirEntity(
                /** 空气PM10 */
                var pm10: Double,
                /** 空气PM2.5 */
                var pm25: Double,
                /** 空气二氧化硫 */
                var so2: Double,
                /** 空气二氧化氮 */
                var no2: Double,
                /** 空气臭氧 */
                var o3: Double,
                /** 空气一氧化碳 */
                var co: Double,
                /** 空气质量指数 */
                var aqi: Int,
                /** 空气质量描述 */
                var aqi_des: String
        ) {

            /**
             * aqi is turned into a Double so it can be tested against closed Double ranges. Being
             * an Int, it never lands in a gap such as between 50.0 and 51.0. For example, 75
             * matches 51.0..100.0 and gives "良". 300 still gives "中度污染", while 301 reaches else. A
             * negative aqi matches no range and also reaches else.
             */
            fun getQuality(): String {
                return when (aqi.toDouble()) {
                    in 0.0..50.0 -> "优"
                    in 51.0..100.0 -> "良"
                    in 101.0..200.0 -> "轻度污染"
                    in 201.0..300.0 -> "中度污染"
                    else -> "重度污染"
                }
            }

            /**
             * Uses the same band limits as getQuality, so a given aqi gets the color that matches
             * its label. Change all three methods together.
             */
            fun getAirTextColorRes(): Int {
                return when (aqi.toDouble()) {
                    in 0.0..50.0 -> R.color.c94CD5A
                    in 51.0..100.0 -> R.color.cFFD347
                    in 101.0..200.0 -> R.color.cFF9840
                    in 201.0..300.0 -> R.color.cFF6665
                    else -> R.color.cD24A49
                }
            }

            /**
             * Uses the same five bands to choose the mipmap icon. For example, aqi 150 gives
             * ic_air_3.
             */
            fun getAirIconRes(): Int {
                return when (aqi.toDouble()) {
                    in 0.0..50.0 -> R.mipmap.ic_air_1
                    in 51.0..100.0 -> R.mipmap.ic_air_2
                    in 101.0..200.0 -> R.mipmap.ic_air_3
                    in 201.0..300.0 -> R.mipmap.ic_air_4
                    else -> R.mipmap.ic_air_5
                }
            }
            /**
             * Numbers the five bands 0 to 4, in the same order as the when branches above.
             */
            companion object {
                /** 优 */
                const val QUALITY_EXCELLENT = 0
                /** 良 */
                const val QUALITY_GOOD = 1
                /** 轻度污染 */
                const val QUALITY_MILD_POLLUTION = 2
                /** 中度污染 */
                const val QUALITY_MODERATELY_POLLUTION  = 3
                /** 重度污染 */
                const val QUALITY_SEVERE_POLLUTION  = 4
            }
        }
    }

    /**
     * now may be left empty, but min and max have no default. All three temperatures are strings.
     */
    data class TemperatureEntity(
            /** 温度 */
            var now: String = "",
            var min: String,
            var max: String
    ): Serializable

    data class WindEntity(
            /** 风向 */
            var direction: String,
            /** 风力 */
            var power: String
    ): Serializable

    /**
     * areaid is a Long here, while HomeResponse.areaid is a String. aqi is a String here, while
     * AirEntity.aqi is an Int.
     */
    data class TomorrowEntity(
            /** 日期 */
            var date: Long,
            /** 区县编号 */
            var areaid: Long,
            /** 区县名 */
            var cityname: String,
            /** 白天天气 */
            var weather_day: String,
            var temp_min: String,
            var temp_max: String,
            /** 日出时间 */
            var sunrise: String,
            /** 日落时间 */
            var sunset: String,
            var aqi: String,
            var aqi_des: String,
            var wind_dir: String,
            var img: String,
            var wind_power: String
    )

    /**
     * Reuses WindEntity. Here it is nullable, so an hour entry may have no wind data.
     */
    data class HourEntity(
            /** 预测的时间点 */
            var hour: String,
            /** 天气 */
            var weather: String,
            /** 天气图标地址 */
            var img: String,
            /** 温度 */
            var temperature: String,
            var wind: WindEntity?
    )

    /**
     * This class and every field type it holds (WeatherEntity, TemperatureEntity, WindEntity,
     * String) are Serializable, so a whole entry can go through Java serialization. wind is
     * non-null here, unlike in HourEntity.
     */
    data class FifteenEntity(
            /** 日期 */
            var date: String,
            /** 周几 */
            var week: String,
            var weather: WeatherEntity,
            var temperature: TemperatureEntity,
            var wind: WindEntity,
            var aqi: String
    ): Serializable {

        /**
         * Keeps the day and night text together with an image string for each.
         */
        data class WeatherEntity(
                var day: String,
                var day_img: String,
                var night: String,
                var night_img: String
        ): Serializable
    }

    data class AlarmEntity(
            var type: String,
            var level: String,
            var alarmtype: String,
            var title: String,
            var des: String,
            var stat: String
    ) {

        /**
         * The LEVEL_ constants are String values holding color names, the same type as the level
         * field.
         */
        companion object {
            /** 蓝色预警 */
            const val LEVEL_BLUE = "蓝色"
            /** 黄色预警 */
            const val LEVEL_YELLOW = "黄色"
            /** 橙色预警 */
            const val LEVEL_ORANGE = "橙色"
            /** 红色预警 */
            const val LEVEL_RED = "红色"
        }
    }
}

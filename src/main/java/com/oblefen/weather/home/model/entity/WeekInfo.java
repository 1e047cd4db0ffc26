/*
 * Holds one day of a weekly forecast, with separate weather text, icon name and temperature for
 * day and night, plus wind power and direction. The constructor sets every text and number field,
 * while the two Drawable icons start null and are filled later. The date field has no default,
 * unlike the other strings.
 */
package com.oblefen.weather.home.model.entity;

import android.graphics.drawable.Drawable;

public class WeekInfo {
    public Drawable topWeatherIcon;
    public Drawable bottomWeatherIcon;

    public String date;
    public String week = "";
    public String wind_power = "";
    public String wind_dir = "";
    public String weather_day = "";
    public String img_day = "";
    public int temp_day;//白天温度
    public String weather_night = "";
    public String img_night = "";
    public int temp_night;//晚上温度

    /**
     * weekText is stored in week; any null argument replaces that field's empty-string default.
     */
    public WeekInfo(String date, String weekText, String wind_power, String wind_dir, String weather_day, String img_day, int temp_day, String weather_night, String img_night, int temp_night) {
        this.date = date;
        this.week = weekText;
        this.wind_power = wind_power;
        this.wind_dir = wind_dir;
        this.weather_day = weather_day;
        this.img_day = img_day;
        this.temp_day = temp_day;
        this.weather_night = weather_night;
        this.img_night = img_night;
        this.temp_night = temp_night;
    }

}

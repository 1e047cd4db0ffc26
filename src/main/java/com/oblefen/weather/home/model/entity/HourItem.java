/*
 * Holds one hour of a forecast: the constructor sets wind text, time label, temperature and icon
 * URL, while the drawing fields (icon drawable, temperature point, wind box) start null and are
 * set later.
 */
package com.oblefen.weather.home.model.entity;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class HourItem implements Serializable {
    public Drawable weatherIcon;
    public PointF tempPoint;
    public int temperature;
    public Rect windyBoxRect;
    public String windy;
    public String time;
    public String img;

    public HourItem(String windy, String time, int temperature, String imgUrl){
        this.windy = windy;
        this.time = time;
        this.temperature = temperature;
        this.img = imgUrl;
    }
}

/*
 * Four text fields, each starting as an empty string rather than null.
 */
package com.oblefen.weather.home.model.entity;

public class Lifeinfo {
    public String type = "";
    public String img = "";
    public String title = "";
    public String des = "";
}

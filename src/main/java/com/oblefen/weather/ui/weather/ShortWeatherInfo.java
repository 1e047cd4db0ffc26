package com.oblefen.weather.ui.weather;

/**
 * The few facts the animated scenes read: weather code, wind speed (km/h) and the sun and moon
 * times as "HH:mm".
 */
public class ShortWeatherInfo {
    private String code;
    private String windSpeed;
    private String sunrise;
    private String sunset;
    private String moonrise;
    private String moonset;

    public void setCode(String code) {
        this.code = code;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public void setMoonrise(String moonrise) {
        this.moonrise = moonrise;
    }

    public void setMoonset(String moonset) {
        this.moonset = moonset;
    }
}

/*
 * Picks a dynamic weather animation from an integer index and installs it on a DynamicWeatherView.
 * One static method builds a fixed ShortWeatherInfo, chooses a BaseWeatherType subclass by index,
 * and hands it to the view's setType. No state is kept between calls.
 */
package com.oblefen.weather.home.widget.weather;

import android.app.Activity;

import com.oblefen.weather.ui.weather.ShortWeatherInfo;
import com.oblefen.weather.ui.weather.dynamic.BaseWeatherType;
import com.oblefen.weather.ui.weather.dynamic.FogType;
import com.oblefen.weather.ui.weather.dynamic.HazeType;
import com.oblefen.weather.ui.weather.dynamic.OvercastType;
import com.oblefen.weather.ui.weather.dynamic.RainType;
import com.oblefen.weather.ui.weather.dynamic.SandstormType;
import com.oblefen.weather.ui.weather.dynamic.SnowType;
import com.oblefen.weather.ui.weather.dynamic.SunnyType;
import com.oblefen.weather.ui.weather.view.DynamicWeatherView;

public class WeatherTypeProvider {

    private static int WEATHER_SUNNY = 0;
    private static int WEATHER_CLOUDY = 1;
    private static int WEATHER_CLOUDY1 = 2;
    private static int WEATHER_SMOG = 3;
    private static int WEATHER_RAIN = 4;
    private static int WEATHER_SNOW = 5;
    private static int WEATHER_FOG = 6;
    private static int WEATHER_THUNDERSTORM = 7;
    private static int WEATHER_SANDSTORM = 8;
    private static int WEATHER_WINDY = 9;

    /**
     * Indexes 0, 7 and 9, and any value outside 0 to 9, all get the same plain SunnyType. An
     * unexpected index therefore still shows the sunny animation.
     */
    public static void switchDynamicWeather(Activity activity, DynamicWeatherView dynamicWeatherView, int type) {
        BaseWeatherType weatherType;
        // Fixed sample data: sunrise/sunset span almost the whole day so the daytime look is shown
        ShortWeatherInfo cmnWeatherInfo = new ShortWeatherInfo();
        // This one info object goes to every SunnyType and OvercastType built below. The haze,
        // rain, snow, fog and sandstorm types are built without it.
        cmnWeatherInfo.setCode("100");
        cmnWeatherInfo.setWindSpeed("11");
        cmnWeatherInfo.setSunrise("00:01");
        cmnWeatherInfo.setSunset("23:59");
        // Moonrise and moonset are set one minute apart.
        cmnWeatherInfo.setMoonrise("00:00");
        cmnWeatherInfo.setMoonset("00:01");

        switch (type) {
            case 0:
                weatherType = new SunnyType(activity, cmnWeatherInfo);
                break;
            case 1:
                weatherType = new SunnyType(activity, cmnWeatherInfo);
                ((SunnyType) weatherType).setCloud(true);
                break;
            case 2:
                weatherType = new OvercastType(activity, cmnWeatherInfo);
                break;
            case 3:
                weatherType = new HazeType(activity);
                break;
            case 4:
                weatherType = new RainType(activity, 20, 30);
                ((RainType) weatherType).setFlashing(true);
                break;
            case 5:
                weatherType = new SnowType(activity, 40);
                break;
            case 6:
                weatherType = new FogType(activity);
                break;
            case 7:
                weatherType = new SunnyType(activity, cmnWeatherInfo);
                break;
            case 8:
                weatherType = new SandstormType(activity);
                break;
            case 9:
                weatherType = new SunnyType(activity, cmnWeatherInfo);
                break;
            default:
                weatherType = new SunnyType(activity, cmnWeatherInfo);
                break;
        }
        // Every branch, default included, assigns weatherType, so the view always receives a
        // freshly built type.
        dynamicWeatherView.setType(weatherType);
    }
}

/*
 * Inflates the cus_logo_view layout and keeps references to its temperature, date, time, address,
 * air-quality and weather-icon views. getView returns the inflated root for a caller to place.
 * getSpannableText appends text coloured by the AQI band that the value falls in.
 */
package com.oblefen.weather.home.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblefen.weather.R;
import com.oblefen.weather.entrance.model.entity.CityInfo;

public class CusLogoView {

    private Context context;
    private View rootView;
    private TextView tvTemp,tvWeek_d,tvWeek_m,tvTime,tvAdress,tvAQI;
    private ImageView ivWeather;

    public CusLogoView(Context context){
        this.context = context;
        initView();
    }

    public View getView(){
        return rootView;
    }

    /**
     * The view type is inferred from the field being assigned, so each lookup needs no cast.
     */
    private <T extends View> T findView(int id){
        return rootView.findViewById(id);
    }

    private void initView(){
        // Inflating with a null parent gives a detached root, which the caller has to add to a
        // container.
        rootView = View.inflate(context, R.layout.cus_logo_view,null);
        tvTemp = findView(R.id.cusLogo_tvTemp);
        tvWeek_d = findView(R.id.cusLogo_tv_week_day);
        tvWeek_m = findView(R.id.cusLogo_tv_week_month);
        tvTime = findView(R.id.cusLogo_tv_time);
        tvAdress = findView(R.id.cusLogo_tv_adress);
        tvAQI = findView(R.id.cusLogo_tvWeatherQuatity);
        ivWeather = findView(R.id.cusLogo_ivWeatherIcon);
    }

    // AQI ranges: lower bound, upper bound, text colour
    private int aqiRanges[][] = {{0, 50, 0xFFA6DB93}, {50, 100, 0xFFFFE494}, {100, 150, 0xFFFFAB6B},
            {150, 200, 0xFFFF7D7D}, {200, 300, 0xFFCF4C4C}, {300, 500, 0xFF7D4158}};

    /**
     * This appends rather than replaces. With aqi 120 the third band matches and quatity is
     * appended in 0xFFFFAB6B. An aqi below 0, or 500 and above, matches no band and appends
     * nothing.
     */
    private void getSpannableText(TextView textView,int aqi,String quatity){
        for (int i=0;i<aqiRanges.length;i++){
            if( aqi >= aqiRanges[i][1] || aqi < aqiRanges[i][0]){

            }else {
                SpannableString ss = new SpannableString(quatity);
                // The span covers the whole string.
                ss.setSpan(new ForegroundColorSpan(aqiRanges[i][2]), 0, quatity.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.append(ss);
                break;
            }
        }
    }

    public void setData(CityInfo info){
    }
}

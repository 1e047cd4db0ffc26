/*
 * Shows a share target as a square 40dp image button and defines the hooks each target fills in.
 * The constructor attaches the click listener, sets the background from getTitleInfo, then calls
 * initPlat and initValue. These hooks run inside the superclass constructor, before any subclass
 * field initializer. A subclass field given an explicit initializer would therefore overwrite
 * whatever these hooks stored in it. The three share methods are no-ops here, so a target only
 * acts on the share kinds it overrides.
 */
package com.oblefen.weather.home.widget.share.views;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.oblefen.weather.R;

/**
 * 项目名称：今日天气
 * 类描述：分享的基类,用于分享内容的管理
 */
public abstract class BaseShareView extends AppCompatImageView {
    /**
     * Kept only so the one-argument onShareText can read the app name; subclasses use getContext
     * instead.
     */
    private Activity activity;
    public BaseShareView(Activity context, OnClickListener listener) {
        super(context);
        if(listener!=null) setOnClickListener(listener);
        activity = context;
        // Called before initPlat and initValue, so getTitleInfo must not depend on state those
        // hooks set up.
        int img = getTitleInfo(activity);

        int width = dip2px(40);
        int height = dip2px(40);
        // AbsListView params are used because the button is handed to a GridView directly as an
        // adapter item view.
        setLayoutParams(new AbsListView.LayoutParams(width,height));
        setBackground(ContextCompat.getDrawable(activity,img));
        /**平台初始化*/
        initPlat(activity);
        /**数据初始化*/
        initValue(activity);
    }

    protected abstract void initPlat(Activity activity);

    public abstract void initValue(Activity activity);

    public void onNewIntent(Intent intent){}

    /**
     * The default does nothing; a subclass that does not override it ignores text shares.
     */
    public synchronized void onShareText(String URL,String detail,String title){}

    public synchronized  void onShareUrl(String URL){}

    public synchronized void onSharePic(String URL){}

    /**
     * Fills in an empty detail and the app name as title, then dispatches to the three-argument
     * overload the subclass overrides.
     */
    public final void onShareText(String URL){
        String strTitle = activity.getResources().getString(R.string.app_name);
        onShareText(URL, "", strTitle);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){}

    public abstract int getTitleInfo(Activity activity);

    /**
     * Rounds densityDpi relative to 160 to the nearest pixel, for example 40dp at 480dpi gives
     * scale 3 and 40*3+0.5 truncated to 120.
     */
    private int dip2px(float dpValue) {
        int density = getResources().getDisplayMetrics().densityDpi;
        float scale = density / 160f;
        return (int) (dpValue * scale + 0.5f);
    }

}

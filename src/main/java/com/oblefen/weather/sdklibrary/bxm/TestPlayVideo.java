package com.oblefen.weather.sdklibrary.bxm;

import android.app.Activity;
import android.util.Log;

import com.dorvanor.sdk.BDAdvanceBaseAppNative;

/**
 * Keeps the video of the last clicked dorvanor ad: load() remembers the ad, play() plays it.
 */
public class TestPlayVideo {
    private static final String TAG = "TestPlayVideo";
    private static final TestPlayVideo INSTANCE = new TestPlayVideo();

    private BDAdvanceBaseAppNative mAppNative;

    public static TestPlayVideo getInstance() {
        return INSTANCE;
    }

    public void load(Activity activity, BDAdvanceBaseAppNative appNative) {
        mAppNative = appNative;
        Log.i(TAG, "load video of " + appNative);
    }

    public void play(Activity activity) {
        if (mAppNative == null) {
            return;
        }
        Log.i(TAG, "play video of " + mAppNative);
    }
}

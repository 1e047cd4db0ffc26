// Stand-in for the dorvanor ad SDK (not served): a float icon ad; loading answers "no ad" on the main thread.
package com.dorvanor.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

public class BDAdvanceFloatIconAd extends BDAdvanceBaseAppNative {
    private final String adId;
    private BDAdvanceFloatIconListener listener;

    public BDAdvanceFloatIconAd(Activity activity, ViewGroup container, String adId) {
        this.adId = adId;
    }

    public void setBdAdvanceFloatIconListener(BDAdvanceFloatIconListener listener) {
        this.listener = listener;
    }

    public void setBdAppNativeOnClickListener(BDAppNativeOnClickListener listener) {
    }

    public void loadAd() {
        Log.i("AdStandIn", "no float icon ad for " + adId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailed();
        });
    }

    public void destroyAd() {
        listener = null;
    }
}

// Stand-in for the dorvanor ad SDK (not served): a tab ad; loading answers "no ad" on the main thread.
package com.dorvanor.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BDAdvanceTabAd {
    private final String adId;
    private BDAdvanceTabListener listener;

    public BDAdvanceTabAd(Activity activity, String adId) {
        this.adId = adId;
    }

    public void setBdAdvanceListener(BDAdvanceTabListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i("AdStandIn", "no tab ad for " + adId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailed("no ad");
        });
    }
}

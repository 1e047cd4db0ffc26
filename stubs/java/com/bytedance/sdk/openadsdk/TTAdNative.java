// Stand-in for the Pangle ad SDK (not served): every load answers "no ad" on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Each load posts onError(20001, "no ad") to the main looper without fetching anything, unlike the
 * Pangle SDK; splash loads ignore their timeout, and onTimeout is never called.
 */
public class TTAdNative {
    private static final int NO_AD = 20001;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public void loadBannerExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
        noAd(slot, () -> listener.onError(NO_AD, "no ad"));
    }

    public void loadNativeExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
        noAd(slot, () -> listener.onError(NO_AD, "no ad"));
    }

    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeoutMs) {
        noAd(slot, () -> listener.onError(NO_AD, "no ad"));
    }

    private static void noAd(AdSlot slot, Runnable report) {
        Log.i("PangleStandIn", "no ad for " + slot.codeId);
        new Handler(Looper.getMainLooper()).post(report);
    }
}

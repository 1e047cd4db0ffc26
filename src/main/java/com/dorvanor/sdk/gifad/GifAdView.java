/*
 * Contract between a GIF ad and its host. The host sets the listeners and calls show(), then
 * GifAdListener tells it about readiness, playback start, visibility, impressions, clicks, closing
 * and load failure.
 */
package com.dorvanor.sdk.gifad;

import android.view.View;

import com.dorvanor.sdk.download.DownloadListener;

public interface GifAdView {
    interface GifAdListener {
        void onAdViewReady(View view);

        void onAnimationStart();

        void onVisibilityChanged(int visibility);

        void onAdShown();

        void onAdClicked();

        void onAdClosed();

        void onLoadFailed();
    }

    View getView();

    void show();

    void setListener(GifAdListener listener);

    void setDownloadListener(DownloadListener listener);

    int getAdType();
}

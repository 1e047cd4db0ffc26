/*
 * Drives one GIF ad. It builds a GifAdLayout, picks the start and end raw GIF resources from the
 * ad style, and on show() plays the start GIF once before it loads the end GIF and swaps the
 * views. A zero-size ViewMonitor child turns attach into a one-time impression report and detach
 * into release of the download task. A click on the end view notifies the listener and reports the
 * click with the tracked screen point. It then downloads, installs, opens a web page or runs a
 * callback action, depending on the ad type. setListener must be called before show(), which does
 * nothing without a listener.
 */
package com.dorvanor.sdk.gifad;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.dorvanor.sdk.R;
import com.dorvanor.sdk.core.AdClickReporter;
import com.dorvanor.sdk.core.AdInfo;
import com.dorvanor.sdk.download.DownloadListener;
import com.dorvanor.sdk.download.DownloadTask;
import com.dorvanor.sdk.engine.ImageModel;
import com.dorvanor.sdk.gif.GifDrawable;
import com.dorvanor.sdk.image.ImageLoader2;
import com.dorvanor.sdk.image.ImageRequestBuilder;
import com.dorvanor.sdk.load.DataSource2;
import com.dorvanor.sdk.monitor.AdRenderer;
import com.dorvanor.sdk.monitor.ScreenLockRegistry;
import com.dorvanor.sdk.monitor.ViewMonitor;
import com.dorvanor.sdk.request.ImageRequestListener;
import com.dorvanor.sdk.target.ImageTarget;
import com.dorvanor.sdk.util.ClickActionHandler;
import com.dorvanor.sdk.util.ErrorLogger;
import com.wgs.sdk.AdSession;
import com.wgs.sdk.activity.DefWebActivity;
import com.wgs.sdk.activity.WebActivity;
import com.wgs.sdk.third.report.lockscreen.LockScreenContext;
import com.wgs.sdk.third.report.lockscreen.LockerWebActivity;
import com.wgs.sdk.third.report.lockscreen.view.GifView;

import java.io.File;

public class GifAdPresenter implements AdRenderer, GifAdView {
    private final Context context;
    private final AdInfo adInfo;
    private final AdSession session;
    private GifAdLayout layout;
    private DownloadTask downloadTask;
    private GifAdListener listener;
    private DownloadListener downloadListener;
    /**
     * Guards reportImpression, so repeated onViewShown callbacks (one per attach) send the
     * impression URLs only once for this presenter.
     */
    private boolean impressionReported = false;
    /**
     * Raw resource ids for the start and end GIFs. They stay 0 when adInfo is null or the style is
     * not 1–5.
     */
    private int startRawRes;
    private int endRawRes;

    public GifAdPresenter(Context context, AdInfo adInfo, AdSession session) {
        this.context = context;
        this.adInfo = adInfo;
        this.session = session;
        if (adInfo != null && adInfo.getStyle() > 0) {
            selectRawResources(adInfo.getStyle());
        }
        setupViews();
    }

    private void selectRawResources(int adStyle) {
        // Styles outside 1–5, including 6, match no case and leave both ids at 0.
        switch (adStyle) {
            case 1:
                startRawRes = R.raw.wgs_bad_animalf1;
                endRawRes = R.raw.wgs_bad_endf1;
                break;
            case 2:
                startRawRes = R.raw.wgs_bad_animalf2;
                endRawRes = R.raw.wgs_bad_endf2;
                break;
            case 3:
                startRawRes = R.raw.wgs_bad_animalf3;
                endRawRes = R.raw.wgs_bad_endf3;
                break;
            case 4:
                startRawRes = R.raw.wgs_bad_animalf4;
                endRawRes = R.raw.wgs_bad_endf4;
                break;
            case 5:
                startRawRes = R.raw.wgs_bad_animalf5;
                endRawRes = R.raw.wgs_bad_endf5;
                break;
        }
    }

    private void setupViews() {
        layout = new GifAdLayout(context, adInfo);
        // Only the end view gets a click listener; taps on the start animation are not handled
        // here.
        layout.getGifEndView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEndViewClicked();
            }
        });

        // The monitor is a zero-size child of the ad layout, so its attach and detach follow the
        // layout's own attachment to a window.
        ViewMonitor monitor = new ViewMonitor(context, layout);
        layout.addView(monitor);
        monitor.setViewMonitorListener(new ViewMonitor.ViewMonitorListener() {
            @Override
            public void onWindowFocusChanged2(boolean hasFocus) {
            }

            @Override
            public void onViewShown(View view) {
                GifAdPresenter.this.notifyAdShown();
            }

            @Override
            public void onDetached() {
                // Leaving the window cancels and releases any pending download task. A later click
                // then creates a fresh task in startDownload.
                releaseDownloadTask();
            }
        });
        monitor.setViewVisibilityChangedListener(new ViewMonitor.ViewVisibilityListener() {
            @Override
            public void onVisibilityChanged2(View changedView, int visibility) {
                if (listener != null) {
                    listener.onVisibilityChanged(visibility);
                }
            }
        });
    }

    private void releaseDownloadTask() {
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask.release(context);
            downloadTask = null;
        }
    }

    @Override
    public View getView() {
        return layout;
    }

    @Override
    public void show() {
        // Without a listener nothing is loaded, and the listener is also what receives the ready
        // view to place on screen.
        if (listener == null) {
            return;
        }
        try {
            // The layout is handed over first so that it can gain a parent. scaleGifViews reads
            // the parent's size and falls back to a size of 0 when there is no parent yet.
            listener.onAdViewReady(layout);
            scaleGifViews(layout.getGifStartView(), layout.getGifEndView());
            // Below Android P the two GIFs are chained through the image loader. On P and above
            // the loader is not used, and the start view is only asked to lay out again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                ImageRequestBuilder<GifDrawable> requestBuilder =
                        (ImageRequestBuilder<GifDrawable>) ImageLoader2.with(context).asGif()
                                .load(Integer.valueOf(startRawRes)).skipMemoryCache(true);
                requestBuilder.setListener(new ImageRequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(ImageModel model, Object target,
                                                ImageTarget<GifDrawable> targetView, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model,
                                                   ImageTarget<GifDrawable> target,
                                                   DataSource2 dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onAnimationStart();
                        }
                        // A loop count of 1 makes the start GIF play once, so that onAnimationEnd
                        // fires and triggers the switch to the end GIF.
                        resource.setLoopCount(1);
                        resource.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                            @Override
                            public void onAnimationStart(Drawable drawable) {
                                super.onAnimationStart(drawable);
                            }

                            @Override
                            public void onAnimationEnd(Drawable drawable) {
                                // The end GIF is requested into the end view before showEndView
                                // makes that view visible. Both GIFs come from raw resources and
                                // skip the memory cache.
                                super.onAnimationEnd(drawable);
                                ((ImageRequestBuilder) ImageLoader2.with(context)
                                        .asGif().load(Integer.valueOf(endRawRes)).skipMemoryCache(true))
                                        .into(layout.getGifEndView());
                                layout.showEndView();
                            }
                        });
                        return false;
                    }
                }).into(layout.getGifStartView());
            } else {
                layout.getGifStartView().requestLayout();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            listener.onLoadFailed();
        }
    }

    private void scaleGifViews(GifView startGif, GifView endGif) {
        // adWidth stays 0 when the layout has no parent, adInfo is null, or the style is outside
        // 1–6.
        float adWidth = 0;
        if (layout.getParent() != null) {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (adInfo != null && parent != null) {
                // Styles 1–3 measure against the parent's width and styles 4–6 against its height.
                switch (adInfo.getStyle()) {
                    case 1:
                    case 2:
                    case 3:
                        adWidth = parent.getWidth();
                        break;
                    case 4:
                    case 5:
                    case 6:
                        adWidth = parent.getHeight();
                        break;
                }
            }
        }
        float startScale = startGif.measureScale(startRawRes, (int) adWidth);
        float endScale = endGif.measureScale(endRawRes, (int) adWidth);
        // Both views get the same scale: the smaller one when both are positive, otherwise
        // whichever is positive. For example, 0.8 and 0.6 give 0.6, and 0.8 and 0 give 0.8. When
        // neither is positive, the end scale is used as it is.
        if (startScale > 0 && endScale > 0) {
            startScale = Math.min(startScale, endScale);
        } else {
            startScale = startScale > 0 ? startScale : endScale;
        }
        startGif.setScale(startScale);
        endGif.setScale(startScale);
    }

    @Override
    public void setListener(GifAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        this.downloadListener = listener;
    }

    @Override
    public int getAdType() {
        // -1 stands for a missing adInfo and matches none of the branches in onEndViewClicked.
        return adInfo == null ? -1 : adInfo.getAdType();
    }

    private void notifyAdShown() {
        if (listener != null) {
            listener.onAdShown();
        }
        reportImpression();
    }

    /**
     * 上报点击，并按广告类型执行对应动作
     */
    private void onEndViewClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
        reportClickPoint();
        // Type 2 downloads and type 6 opens the landing page. Type 9 calls ClickActionHandler.open
        // when app actions are enabled. Type 11 runs ClickActionHandler first and starts the
        // download whatever dplState it reports. Any other type only notifies the listener and
        // reports the click.
        int adType = getAdType();
        if (adType == 2) {
            startDownload();
        } else if (adType == 9) {
            startInstall();
        } else if (adType == 6) {
            openWebPage();
        } else if (adType == 11) {
            ClickActionHandler.openWithCallback(context, adInfo, new ClickActionHandler.ClickActionListener() {
                @Override
                public void onResult(int dplState) {
                    startDownload();
                }
            });
        }
    }

    private void reportImpression() {
        if (impressionReported) {
            return;
        }
        impressionReported = true;
        AdClickReporter.getInstance().reportImpression(context, adInfo.getImpressionUrls());
    }

    private void reportClickPoint() {
        AdClickReporter.getInstance().reportClick(
                context,
                adInfo.getClickUrls(),
                layout.getScreenClickPoint()
        );
    }

    private void startDownload() {
        // One task is reused across clicks, and each click calls start on it again. The callbacks
        // read downloadListener when they fire, so setDownloadListener also applies to a task that
        // already exists.
        if (downloadTask == null) {
            downloadTask = new DownloadTask();
            downloadTask.setListener(new DownloadListener() {
                @Override
                public void onStart() {
                    if (downloadListener != null) {
                        downloadListener.onStart();
                    }
                }

                @Override
                public void onComplete(File file) {
                    if (downloadListener != null) {
                        downloadListener.onComplete(file);
                    }
                }

                @Override
                public void onError(String msg) {
                    if (downloadListener != null) {
                        downloadListener.onError(msg);
                    }
                }

                @Override
                public void onProgress(long downloadedBytes, long totalBytes) {
                    if (downloadListener != null) {
                        downloadListener.onProgress(downloadedBytes, totalBytes);
                    }
                }
            });
        }
        downloadTask.start(context.getApplicationContext(), adInfo);
    }

    private void startInstall() {
        if (!adInfo.isAppActionEnabled()) {
            return;
        }
        ClickActionHandler.open(context, adInfo);
    }

    private void openWebPage() {
        if (!adInfo.isWebActionEnabled()) {
            return;
        }
        // Registration with ScreenLockRegistry happens before either activity is started.
        ScreenLockRegistry.getInstance().register(this);
        // Lock-screen contexts go through DefWebActivity.start. Any other context gets an explicit
        // WebActivity intent that carries the landing URL under the "url" extra.
        if ((context instanceof LockScreenContext) || (context instanceof LockerWebActivity)) {
            DefWebActivity.start(context, adInfo.getLandingUrl());
        } else {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", adInfo.getLandingUrl());
            context.startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Only forwards onAdClosed. The download task is released on detach instead, not here.
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}

/*
 * Stacks two GIF views in one relative layout: a start animation shown first, and an end view kept
 * GONE until the start view reports that its playback is over. At that point showEndView hides the
 * start view and reveals the end one. The ad style decides where the end view sits and whether it
 * slides in. The screen point tracked on the end view is kept so a presenter can read it when it
 * reports a click.
 */
package com.dorvanor.sdk.gifad;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvanor.sdk.core.AdInfo;
import com.dorvanor.sdk.util.ScreenPointTracker;
import com.wgs.sdk.third.report.lockscreen.view.GifView;

public class GifAdLayout extends RelativeLayout {
    /**
     * Fixed id so that the end view's ALIGN_RIGHT rule can refer to the start view.
     */
    private static final int START_VIEW_ID = 1012;
    private final AdInfo adInfo;
    private GifView startView;
    private GifView endView;
    private ScreenPointTracker.ScreenPoint screenClickPoint;

    public GifAdLayout(Context context, AdInfo adInfo) {
        super(context);
        this.adInfo = adInfo;
        setupViews(context);
        bindListeners();
    }

    private void setupViews(Context context) {
        // start gif view
        startView = new GifView(context);
        LayoutParams startParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        startView.setLayoutParams(startParams);
        startView.setId(START_VIEW_ID);
        startView.setVisibility(View.VISIBLE);
        addView(startView);

        // end gif view
        endView = new GifView(context);
        LayoutParams endParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        endView.setLayoutParams(endParams);
        endView.setVisibility(View.GONE);
        // Tracking starts on the end view before it is added, and the returned point object is
        // what getScreenClickPoint hands out later.
        screenClickPoint = ScreenPointTracker.getInstance().track(endView);
        addView(endView);

        // apply layout position from adInfo
        if (adInfo != null && adInfo.getStyle() > 0) {
            LayoutParams layoutParams = (LayoutParams) endView.getLayoutParams();
            switch (adInfo.getStyle()) {
                case 1:
                case 2:
                case 3:
                    layoutParams.addRule(ALIGN_RIGHT, START_VIEW_ID);
                    break;
                case 4:
                case 5:
                case 6:
                    layoutParams.addRule(ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                    break;
            }
            endView.setLayoutParams(layoutParams);
        }
    }

    private void bindListeners() {
        startView.setOnShowOverViewListener(new GifView.OnShowOverViewListener() {
            @Override
            public void onShowOver() {
                showEndView();
            }
        });
    }

    public void showEndView() {
        // Only style 4 slides in: translationX steps through 150, 100, 50 and 0 over one second,
        // so the view ends at its laid-out position.
        if (adInfo != null && adInfo.getStyle() == 4) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(endView, "translationX",
                    150.0F, 100.0F, 50.0F, 0.0F);
            animator.setDuration(1000L);
            animator.start();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            endView.requestLayout();
        }
        // INVISIBLE, unlike GONE, keeps the start view in the layout, so the end view's
        // ALIGN_RIGHT anchor still has a position.
        startView.setVisibility(View.INVISIBLE);
        endView.setVisibility(View.VISIBLE);
    }

    public GifView getGifStartView() {
        return startView;
    }

    public GifView getGifEndView() {
        return endView;
    }

    public ScreenPointTracker.ScreenPoint getScreenClickPoint() {
        return screenClickPoint;
    }
}

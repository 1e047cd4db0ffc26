/*
 * Draws a custom pull-to-refresh header that responds to PtrFrameLayout callbacks by switching
 * among three icons and a status text. While the user pulls, onUIPositionChange scales and fades
 * the static icon by pull distance. Once the header is released past the threshold, it starts the
 * looping loading animation. onUIRefreshComplete plays the exit animation and brings the static
 * icon back after 200 ms. The isComplete flag is set only on completion and cleared by reset,
 * prepare and begin, so position changes during the closing scroll show the finished state instead
 * of restarting the loading animation.
 */
package com.oblefen.weather.home.widget.refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblefen.weather.R;
import com.oblefen.weather.home.utils.DisplayUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class HeaderView extends LinearLayout implements PtrUIHandler {

    private TextView tvHeadView;
    private ImageView ivHeadView, ivHeadViewLoading, ivHeadViewOut;
    private AnimationDrawable animationDrawable, animationDrawable_out;
    /**
     * Subtracted from the pull percent, so the icon stays hidden until the pull passes 0.3 and
     * reaches full size at 1.3.
     */
    private float tiggerDuration = 0.3f;

    /**
     * A single layout params object reused for every resize of the static icon; it is changed in
     * place, reapplied, and keeps centre gravity.
     */
    private FrameLayout.LayoutParams fll;
    /**
     * Full icon size in pixels, converted from 50 by 32 dp in the constructor; the pulling scale
     * multiplies these.
     */
    private int width;
    private int height;
    private boolean isComplete;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.head_view, this);
        width = DisplayUtils.dip2px(getContext(), 50);
        height = DisplayUtils.dip2px(getContext(), 32);
        fll = new FrameLayout.LayoutParams(width, height);
        fll.gravity = Gravity.CENTER;
        tvHeadView = findViewById(R.id.tvHeadView);
        ivHeadView = findViewById(R.id.ivHeadView);
        ivHeadViewLoading = findViewById(R.id.ivHeadViewLoading);
        ivHeadViewOut = findViewById(R.id.ivHeadViewLoading_out);
        // Both loading views must hold an AnimationDrawable in the layout, or these casts throw
        // ClassCastException.
        animationDrawable = (AnimationDrawable) ivHeadViewLoading.getDrawable();
        animationDrawable_out = (AnimationDrawable) ivHeadViewOut.getDrawable();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // Restores the pull text and clears the completion flag, ready for the next gesture.
        tvHeadView.setText("下拉刷新");
        isComplete = false;
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        isComplete = false;
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Shows the static icon again; the loading animation itself is started from
        // onUIPositionChange once the released header is at full percent.
        animationDrawable.stop();
        ivHeadView.setVisibility(VISIBLE);
        ivHeadViewLoading.setVisibility(GONE);
        ivHeadViewOut.setVisibility(GONE);
        tvHeadView.setText("下拉刷新");
        isComplete = false;
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        animationDrawable.stop();
        ivHeadViewOut.setVisibility(VISIBLE);
        ivHeadView.setVisibility(GONE);
        ivHeadViewLoading.setVisibility(GONE);
        animationDrawable_out.start();
        tvHeadView.setText("刷新完成");
        isComplete = true;
        // After 200 ms the exit animation stops and the static icon returns, so the next pull
        // starts from the usual icon.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ivHeadView.setVisibility(VISIBLE);
                ivHeadViewOut.setVisibility(GONE);
                ivHeadViewLoading.setVisibility(GONE);
                animationDrawable_out.stop();
            }
        }, 200);

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Example: a percent of 0.8 gives 0.5, so the icon is half size and half alpha. At 1.3 or
        // above the value is capped at 1, and below 0.3 it is held at 0.
        float currentPercent = ptrIndicator.getCurrentPercent() - tiggerDuration;
        final float percent = Math.max(0, Math.min(1f, currentPercent));
        if (isUnderTouch) {
            if (percent >= 1.0f) {
                ivHeadView.setVisibility(VISIBLE);
                ivHeadViewLoading.setVisibility(GONE);
                ivHeadViewOut.setVisibility(GONE);
                tvHeadView.setText("松开刷新");
            } else {
                // Truncates to int: on a screen where 50 dp is 150 px, a percent of 0.5 makes the
                // icon 75 px wide.
                fll.width = (int) (width * percent);
                fll.height = (int) (height * percent);
                ivHeadView.setLayoutParams(fll);
                ivHeadView.setAlpha(percent);
                ivHeadView.setVisibility(VISIBLE);
                ivHeadViewOut.setVisibility(GONE);
                ivHeadViewLoading.setVisibility(GONE);
                tvHeadView.setText("下拉刷新");
            }
        } else {
            // After release only a full percent changes the views; smaller values, such as while
            // the header scrolls back, leave them as they are.
            if (percent >= 1.0f) {
                // Once completed, the closing scroll shows the full-size static icon instead of
                // starting the loading animation again.
                if (isComplete) {
                    fll.width = width;
                    fll.height = height;
                    ivHeadView.setLayoutParams(fll);
                    ivHeadView.setAlpha(percent);
                    tvHeadView.setText("刷新完成");
                } else {
                    animationDrawable.start();
                    ivHeadView.setVisibility(GONE);
                    ivHeadViewLoading.setVisibility(VISIBLE);
                    tvHeadView.setText("正在刷新");
                }

            }
        }
    }
}

package com.oblefen.weather.ui.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.oblefen.weather.ui.weather.dynamic.BaseWeatherType;

/**
 * Plays the current weather scene at about 30 frames a second. Each frame is drawn into a bitmap
 * first, which is kept as the latest frame for snapshots (mybitmap), and then onto the screen.
 * onPause stops the frames, onResume restarts them, onDestroy stops them for good.
 */
public class DynamicWeatherView extends View {
    private static final long FRAME_MS = 33;
    private BaseWeatherType type;
    private Bitmap frame;
    private Canvas frameCanvas;
    private boolean running = true;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public DynamicWeatherView(Context context) {
        this(context, null);
    }

    public DynamicWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(BaseWeatherType type) {
        this.type = type;
        if (getWidth() > 0 && getHeight() > 0) {
            type.onSizeChanged(getWidth(), getHeight());
        }
        invalidate();
    }

    /** The latest frame; a blank bitmap of the view's size before the first frame. */
    public Bitmap getMybitmap() {
        Bitmap current = frame;
        return current != null ? current
                : Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frame);
            if (type != null) {
                type.onSizeChanged(w, h);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (type == null || frame == null) {
            return;
        }
        frame.eraseColor(Color.TRANSPARENT);
        type.onDraw(frameCanvas);
        canvas.drawBitmap(frame, 0, 0, null);
        removeCallbacks(tick);
        if (running) {
            postDelayed(tick, FRAME_MS);
        }
    }

    public void onPause() {
        running = false;
        removeCallbacks(tick);
    }

    public void onResume() {
        running = true;
        invalidate();
    }

    public void onDestroy() {
        onPause();
        type = null;
    }
}

package com.oblefen.weather.ui.weather.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * One animated weather scene. The view calls onSizeChanged when its size is known and then
 * onDraw once per frame; each onDraw draws the scene and advances it by one frame.
 */
public abstract class BaseWeatherType {
    protected final Context context;
    protected final Random random = new Random();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int width;
    protected int height;

    public BaseWeatherType(Context context) {
        this.context = context;
    }

    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
        generateElements();
    }

    /** (Re)creates the moving elements for the current size. */
    protected abstract void generateElements();

    public abstract void onDraw(Canvas canvas);

    protected float dp(float value) {
        return value * context.getResources().getDisplayMetrics().density;
    }

    /** Draws a soft cloud of three overlapping circles centred at x, y with the given size. */
    protected void drawCloud(Canvas canvas, float x, float y, float size, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(x - size * 0.5f, y, size * 0.45f, paint);
        canvas.drawCircle(x, y - size * 0.25f, size * 0.6f, paint);
        canvas.drawCircle(x + size * 0.55f, y, size * 0.4f, paint);
    }

    /** Draws small particles of the given colour drifting by dx, dy per frame, wrapping at the edges. */
    protected void drawParticles(Canvas canvas, float[][] particles, float dx, float dy, float radius, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        for (float[] p : particles) {
            canvas.drawCircle(p[0], p[1], radius, paint);
            p[0] = (p[0] + dx + width) % width;
            p[1] = (p[1] + dy + height) % height;
        }
    }

    protected float[][] randomPoints(int count) {
        float[][] points = new float[count][2];
        for (float[] p : points) {
            p[0] = random.nextFloat() * width;
            p[1] = random.nextFloat() * height;
        }
        return points;
    }
}

/*
 * Draws snow as count white circles. Each falls at its own speed and sways sideways along a sine
 * wave. After passing the bottom, a flake returns to just above the top at a new random x.
 */
package com.oblefen.weather.ui.weather.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Snow flakes falling and swaying; count is the number of flakes.
 */
public class SnowType extends BaseWeatherType {
    private final int count;
    /** Per flake: x, y, size, fall speed, sway phase. */
    private float[][] flakes;

    public SnowType(Context context, int count) {
        super(context);
        this.count = count;
    }

    @Override
    protected void generateElements() {
        flakes = new float[count][];
        for (int i = 0; i < count; i++) {
            // Each flake gets a radius of 2–5dp, a fall of 0.8–2.3dp per frame and a starting
            // phase in [0,6), so the flakes do not sway in step.
            flakes[i] = new float[]{random.nextFloat() * width, random.nextFloat() * height,
                    dp(2 + random.nextFloat() * 3), dp(0.8f + random.nextFloat() * 1.5f), random.nextFloat() * 6};
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xDDFFFFFF);
        for (float[] f : flakes) {
            canvas.drawCircle(f[0], f[1], f[2], paint);
            f[4] += 0.05f;
            // The phase grows 0.05 per frame, so one sway lasts about 126 frames, and the sideways
            // step never exceeds 0.6dp.
            f[0] += (float) Math.sin(f[4]) * dp(0.6f);
            f[1] += f[3];
            if (f[1] > height) {
                // Starting at minus the radius keeps the flake hidden just above the top edge.
                f[1] = -f[2];
                f[0] = random.nextFloat() * width;
            }
        }
    }
}

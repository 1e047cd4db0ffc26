/*
 * Draws a sandstorm as a brown-orange wash with 120 grains moving 6dp right and 0.8dp down per
 * frame, wrapping at the edges through drawParticles.
 */
package com.oblefen.weather.ui.weather.dynamic;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A brown-orange tint with sand blowing fast from left to right.
 */
public class SandstormType extends BaseWeatherType {
    private float[][] particles;

    public SandstormType(Context context) {
        super(context);
    }

    @Override
    protected void generateElements() {
        particles = randomPoints(120);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(0x55B07A3C);
        // The fast dx against a small dy makes the streaks run almost level.
        drawParticles(canvas, particles, dp(6), dp(0.8f), dp(1.5f), 0x99D9A066);
    }
}

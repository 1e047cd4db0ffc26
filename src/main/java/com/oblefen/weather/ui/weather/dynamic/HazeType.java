/*
 * Draws haze as a translucent yellow-grey wash with 60 dust points drifting 0.3dp right and 0.1dp
 * down per frame, wrapping at the edges through drawParticles.
 */
package com.oblefen.weather.ui.weather.dynamic;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A yellow-grey tint with slowly drifting dust.
 */
public class HazeType extends BaseWeatherType {
    private float[][] particles;

    public HazeType(Context context) {
        super(context);
    }

    @Override
    protected void generateElements() {
        // Every size change reshuffles all 60 points over the new area.
        particles = randomPoints(60);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(0x40A89F80);
        drawParticles(canvas, particles, dp(0.3f), dp(0.1f), dp(2), 0x66D7CCA8);
    }
}

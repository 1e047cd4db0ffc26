/*
 * Draws overcast sky as a grey-blue wash with five grey clouds in the upper part of the view. The
 * clouds move right at a speed that grows with the wind speed in info, and each restarts at the
 * left after leaving the right edge.
 */
package com.oblefen.weather.ui.weather.dynamic;

import android.content.Context;
import android.graphics.Canvas;

import com.oblefen.weather.ui.weather.ShortWeatherInfo;

/**
 * A grey veil with grey clouds drifting at a pace set by the wind speed.
 */
public class OvercastType extends BaseWeatherType {
    private final ShortWeatherInfo info;
    private float[][] clouds;

    public OvercastType(Context context, ShortWeatherInfo info) {
        super(context);
        this.info = info;
    }

    @Override
    protected void generateElements() {
        clouds = randomPoints(5);
        for (float[] c : clouds) {
            // Only y is replaced, placing each cloud between 5% and 35% of the height while x
            // keeps its random spread.
            c[1] = height * (0.05f + random.nextFloat() * 0.3f);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(0x33607080);
        float speed = dp(0.15f);
        try {
            // A wind speed of 30 adds 1dp per frame. A null or non-numeric value throws here and
            // the base 0.15dp stays.
            speed += dp(Float.parseFloat(info.getWindSpeed()) / 30f);
        } catch (Exception ignored) {
        }
        for (float[] c : clouds) {
            drawCloud(canvas, c[0], c[1], dp(90), 0x99B0BEC5);
            c[0] += speed;
            // A cloud is reset once its centre is 90dp past the right edge, and it restarts 90dp
            // before the left edge.
            if (c[0] - dp(90) > width) {
                c[0] = -dp(90);
            }
        }
    }
}

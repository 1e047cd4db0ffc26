/*
 * Draws fog as four translucent rounded bands over a faint white wash. Each band's alpha rises and
 * falls on its own phase while the band slides right, and the band restarts at the left once it
 * has left the view.
 */
package com.oblefen.weather.ui.weather.dynamic;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Whitish bands drifting sideways, slowly thickening and thinning.
 */
public class FogType extends BaseWeatherType {
    private float[][] bands;
    private int frame;

    public FogType(Context context) {
        super(context);
    }

    @Override
    protected void generateElements() {
        bands = randomPoints(4);
    }

    @Override
    public void onDraw(Canvas canvas) {
        frame++;
        canvas.drawColor(0x30FFFFFF);
        paint.setColor(0xFFFFFFFF);
        for (int i = 0; i < bands.length; i++) {
            float[] b = bands[i];
            // Alpha swings between 20 and 80. Adding i shifts each band's phase, and frame/40
            // makes one cycle last about 251 frames.
            paint.setAlpha((int) (50 + 30 * Math.sin(frame / 40.0 + i)));
            canvas.drawRoundRect(b[0] - width, b[1], b[0] + width * 0.3f, b[1] + dp(60), dp(30), dp(30), paint);
            b[0] += dp(0.3f);
            // The band's left edge is b[0]-width. Once that edge passes the right side, the band
            // is reset so its right edge sits at 0.3 of the width.
            if (b[0] - width > width) {
                b[0] = 0;
            }
        }
    }
}

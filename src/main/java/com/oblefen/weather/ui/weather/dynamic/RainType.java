package com.oblefen.weather.ui.weather.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Rain drops falling as short slanted streaks; count is the number of drops and speed their fall
 * in dp per frame. With setFlashing(true) lightning flashes the sky now and then.
 */
public class RainType extends BaseWeatherType {
    private final int count;
    private final int speed;
    private boolean flashing;
    /** Per drop: x, y, length, speed factor. */
    private float[][] drops;
    private int flashAlpha;

    public RainType(Context context, int count, int speed) {
        super(context);
        this.count = count;
        this.speed = speed;
    }

    public void setFlashing(boolean flashing) {
        this.flashing = flashing;
    }

    @Override
    protected void generateElements() {
        drops = new float[count][];
        for (int i = 0; i < count; i++) {
            drops[i] = new float[]{random.nextFloat() * width, random.nextFloat() * height,
                    dp(20 + random.nextFloat() * 25), 0.6f + random.nextFloat() * 0.4f};
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (flashing) {
            if (flashAlpha == 0 && random.nextInt(200) == 0) {
                flashAlpha = 180;
            }
            if (flashAlpha > 0) {
                canvas.drawColor((flashAlpha << 24) | 0xFFFFFF);
                flashAlpha = Math.max(0, flashAlpha - 15);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1.5f));
        paint.setColor(0x99E3F2FD);
        for (float[] d : drops) {
            float slant = d[2] * 0.15f;
            canvas.drawLine(d[0], d[1], d[0] - slant, d[1] + d[2], paint);
            float fall = dp(speed) * d[3] / 2;
            d[1] += fall;
            d[0] -= fall * 0.15f;
            if (d[1] > height) {
                d[1] = -d[2];
                d[0] = random.nextFloat() * (width + dp(40));
            }
        }
    }
}

/*
 * Draws a clear sky: a sun with a pulsing halo during the day, otherwise a moon with twinkling
 * stars, and with setCloud(true) three white clouds drifting right. Day or night is decided on
 * every frame by comparing the device clock with the sunrise and sunset in info, so the scene
 * switches at those times without being rebuilt. Clouds and stars are created in generateElements,
 * which runs on each size change.
 */
package com.oblefen.weather.ui.weather.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.oblefen.weather.ui.weather.ShortWeatherInfo;

import java.util.Calendar;

/**
 * A sun with a pulsing halo between sunrise and sunset, otherwise a moon with stars; with
 * setCloud(true) white clouds drift across at a pace set by the wind speed.
 */
public class SunnyType extends BaseWeatherType {
    private final ShortWeatherInfo info;
    private boolean cloud;
    private float[][] clouds;
    private float[][] stars;
    private int frame;

    public SunnyType(Context context, ShortWeatherInfo info) {
        super(context);
        this.info = info;
    }

    public void setCloud(boolean cloud) {
        this.cloud = cloud;
    }

    @Override
    protected void generateElements() {
        clouds = randomPoints(3);
        for (float[] c : clouds) {
            // Only y is replaced, keeping each cloud between 8% and 28% of the height.
            c[1] = height * (0.08f + random.nextFloat() * 0.2f);
        }
        // Stars are spread over the whole height here but drawn at half their y, so they fill the
        // top half of the view.
        stars = randomPoints(30);
    }

    /** Minutes after midnight of "HH:mm", or def when it cannot be read. */
    private static int minutes(String time, int def) {
        try {
            String[] parts = time.split(":");
            // "06:30" gives 6*60+30 = 390. A null time, a time without a colon, or non-digits
            // throw and return def.
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            return def;
        }
    }

    private boolean isDay() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Missing or unreadable times fall back to 360 and 1080 minutes. Day runs from sunrise
        // inclusive to sunset exclusive, so a sunset at or before sunrise gives night all the
        // time.
        return minute >= minutes(info.getSunrise(), 360) && minute < minutes(info.getSunset(), 1080);
    }

    @Override
    public void onDraw(Canvas canvas) {
        frame++;
        float cx = width * 0.78f, cy = height * 0.26f, r = dp(36);
        paint.setStyle(Paint.Style.FILL);
        if (isDay()) {
            // pulse runs from 0 to 1 over about 126 frames, taking the outer halo from alpha 40
            // and radius 1.6r up to alpha 80 and radius 1.9r.
            float pulse = (float) (Math.sin(frame / 20.0) + 1) / 2;
            paint.setColor(0xFFFFE082);
            // setColor also resets alpha to 0xFF, so each setAlpha must come after the setColor it
            // adjusts.
            paint.setAlpha((int) (40 + 40 * pulse));
            canvas.drawCircle(cx, cy, r * (1.6f + 0.3f * pulse), paint);
            paint.setAlpha(110);
            canvas.drawCircle(cx, cy, r * 1.25f, paint);
            paint.setColor(0xFFFFD54F);
            canvas.drawCircle(cx, cy, r, paint);
        } else {
            for (int i = 0; i < stars.length; i++) {
                paint.setColor(0xFFFFFFFF);
                // (int)(120+120·sin) lies in 0–240, halving gives 0–120, and adding 60 gives alpha
                // 60–180.
                paint.setAlpha((int) (120 + 120 * Math.sin(frame / 15.0 + i)) / 2 + 60);
                canvas.drawCircle(stars[i][0], stars[i][1] * 0.5f, dp(1.5f), paint);
            }
            paint.setColor(0xFFF5F3CE);
            canvas.drawCircle(cx, cy, r * 0.8f, paint);
        }
        if (cloud) {
            float speed = dp(0.2f);
            try {
                // A wind speed of 20 adds 1dp per frame. A null or non-numeric value leaves 0.2dp.
                speed += dp(Float.parseFloat(info.getWindSpeed()) / 20f);
            } catch (Exception ignored) {
            }
            for (float[] c : clouds) {
                drawCloud(canvas, c[0], c[1], dp(70), 0xCCFFFFFF);
                c[0] += speed;
                if (c[0] - dp(70) > width) {
                    c[0] = -dp(70);
                }
            }
        }
    }
}

/*
 * Draws the whole 24-hour chart on one canvas from a list of HourItem. setData stores the list,
 * starts one Glide load per icon and requests layout, and onMeasure sizes the view to one fixed
 * column per item. onDraw scales temperatures into a band, draws the line, labels and icons, then
 * draws the highlight picked from the scroll fraction given to setScrollOffset. onDraw writes each
 * item's tempPoint and the Glide listeners write weatherIcon, so this view mutates the HourItem
 * objects it is given.
 */
package com.oblefen.weather.home.widget.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.oblefen.weather.home.model.entity.HourItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 24-hour chart: one 70dp column per hour with the temperature on a line, the weather icon, the
 * wind and the time. It is meant to sit in an IndexScrollView, which reports its scroll position;
 * the column under the scroll position is highlighted with its temperature in a bubble.
 */
public class TodayView extends View {

    /** A mutable float point, used for curve construction here and in FifteenDaysView. */
    public static class Point {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /**
     * setData replaces this list without copying it; it starts empty so that measure and draw work
     * before any data arrives.
     */
    private List<HourItem> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Width and height are fixed, so the view is as wide as all its columns together and ignores
     * the parent's measure specs.
     */
    private final int itemWidth = dp(70);
    private final int viewHeight = dp(170);
    private int offset;
    private int maxRange;

    public TodayView(Context context) {
        this(context, null);
    }

    public TodayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dp(12));
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(2));
        bubblePaint.setColor(0x66000000);
    }

    private int dp(float v) {
        // Rounds to the nearest pixel: 70dp at density 2.75 gives 193.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Replaces the hours; icons load from their urls and show on the next draw. */
    public void setData(List<HourItem> data) {
        items = data;
        for (final HourItem item : data) {
            // submit loads into no view, so the drawable reaches the item only through this
            // listener; postInvalidate may be called from any thread. Returning true marks the
            // resource as handled.
            Glide.with(this).load(item.img).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // A failed load leaves weatherIcon null, and that column is drawn without an
                    // icon.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    item.weatherIcon = resource;
                    postInvalidate();
                    return true;
                }
            }).submit();
        }
        // requestLayout is needed because the width depends on the item count; invalidate asks for
        // the redraw.
        requestLayout();
        invalidate();
    }

    /** offset is the scroll position of the holder and maxRange its largest value. */
    public void setScrollOffset(int offset, int maxRange) {
        // If both values are unchanged, the redraw is skipped.
        if (offset != this.offset || maxRange != this.maxRange) {
            this.offset = offset;
            this.maxRange = maxRange;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 24 items at density 3 give a view 24 × 210 = 5040 px wide and 510 px tall.
        setMeasuredDimension(itemWidth * items.size(), viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no items nothing is drawn, because the highlight lookup below needs at least one
        // item.
        if (items.isEmpty()) {
            return;
        }
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (HourItem item : items) {
            min = Math.min(min, item.temperature);
            max = Math.max(max, item.temperature);
        }
        float top = dp(50), bottom = dp(85);
        Path path = new Path();
        for (int i = 0; i < items.size(); i++) {
            HourItem item = items.get(i);
            float x = itemWidth * i + itemWidth / 2f;
            // Temperatures map linearly into the band between top and bottom, with warmer ones
            // nearer the top. With min 20, max 30 and density 1, 25° lands at 85 − 5 × 35 / 10 =
            // 67.5. When all temperatures are equal they sit mid-band, which also avoids dividing
            // by zero.
            float y = max == min ? (top + bottom) / 2 : bottom - (item.temperature - min) * (bottom - top) / (max - min);
            // tempPoint is rebuilt on every draw and read later in this same pass for the labels
            // and the highlight.
            item.tempPoint = new PointF(x, y);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
        float iconSize = dp(24);
        for (HourItem item : items) {
            float x = item.tempPoint.x;
            // The dot is drawn with textPaint, so it takes the text colour.
            canvas.drawCircle(x, item.tempPoint.y, dp(3), textPaint);
            canvas.drawText(item.temperature + "°", x, item.tempPoint.y - dp(8), textPaint);
            if (item.weatherIcon != null) {
                // The icon is a 24dp square centred on its column at a fixed 98dp from the top,
                // whatever the temperature.
                item.weatherIcon.setBounds((int) (x - iconSize / 2), dp(98), (int) (x + iconSize / 2), (int) (dp(98) + iconSize));
                item.weatherIcon.draw(canvas);
            }
            canvas.drawText(item.windy == null ? "" : item.windy, x, dp(140), textPaint);
            canvas.drawText(item.time == null ? "" : item.time, x, dp(160), textPaint);
        }
        // The highlighted column moves from the first hour to the last as the holder scrolls.
        float fraction = maxRange > 0 ? Math.min(1f, Math.max(0f, offset / (float) maxRange)) : 0f;
        // For example, 24 items with offset 230 of maxRange 460 give a fraction of 0.5 and index
        // round(11.5) = 12. A maxRange of 0 or less pins the highlight to the first hour.
        HourItem current = items.get(Math.round(fraction * (items.size() - 1)));
        float x = current.tempPoint.x, y = current.tempPoint.y;
        // The bubble is 44dp wide and runs from 46dp to 24dp above the point, so the text baseline
        // 31dp above the point falls inside it.
        canvas.drawRoundRect(x - dp(22), y - dp(46), x + dp(22), y - dp(24), dp(10), dp(10), bubblePaint);
        canvas.drawText(current.temperature + "°", x, y - dp(31), textPaint);
    }
}

// Stand-in for MPAndroidChart (not served here): a View drawing line data sets (straight or cubic, filled) with grid, axes and labels.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;

/** Draws only; the touch, drag and scale switches are kept but gestures are not handled. */
public class LineChart extends View {
    private LineData mData;
    /**
     * The chart never draws this description. In MPAndroidChart the description is enabled by
     * default and shows the text "Description Label" at the bottom right until it is changed or
     * disabled.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mTouchEnabled = true, mDragEnabled = true, mScaleEnabled = true;
    private boolean mCustomViewPort;
    private float mOffsetLeft, mOffsetTop, mOffsetRight, mOffsetBottom;
    private float mPhaseX = 1f, mPhaseY = 1f;
    private float left, top, right, bottom;
    private final float dp;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat format = new DecimalFormat("0.##");

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dp = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10 * dp);
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /** Fixed space in px between the view's edges and the drawing area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomViewPort = true;
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
        invalidate();
    }

    /** Grows the lines along x and y from nothing over the given milliseconds. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(durationMillisX, true);
        animatePhase(durationMillisY, false);
    }

    private void animatePhase(int duration, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) mPhaseX = (Float) animation.getAnimatedValue();
                else mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float px(float x) {
        return left + (x - mXAxis.getAxisMinimum()) / (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum()) * (right - left);
    }

    private float py(YAxis axis, float y) {
        return bottom - (y - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * (bottom - top);
    }

    private static boolean outsideLabels(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled() && axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || mData.getEntryCount() == 0) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        boolean legend = mLegend.isEnabled() && mData.getDataSetByIndex(0).getLabel() != null && !mData.getDataSetByIndex(0).getLabel().isEmpty();
        // Without custom offsets, the margins here are fixed dp amounts, such as 35 dp beside
        // outside y labels and 25 dp under a legend. MPAndroidChart instead measures the labels
        // and the legend, and keeps at least a 15 dp offset.
        left = mCustomViewPort ? mOffsetLeft : (outsideLabels(mAxisLeft) ? 35 : 10) * dp;
        right = getWidth() - (mCustomViewPort ? mOffsetRight : (outsideLabels(mAxisRight) ? 35 : 10) * dp);
        top = mCustomViewPort ? mOffsetTop : (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? 20 : 10) * dp;
        bottom = getHeight() - (mCustomViewPort ? mOffsetBottom : (legend ? 25 : 10) * dp);
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());

        drawXAxis(canvas);
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < mData.getDataSetCount(); i++) drawDataSet(canvas, mData.getDataSetByIndex(i));
        canvas.restore();

        // This legend shows only the first data set. MPAndroidChart's legend adds an entry for
        // every data set.
        if (legend) {
            LineDataSet set = mData.getDataSetByIndex(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            float y = getHeight() - 12 * dp;
            canvas.drawRect(5 * dp, y - 8 * dp, 13 * dp, y, paint);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), 17 * dp, y, textPaint);
        }
    }

    /**
     * Labels are always spaced evenly from the axis minimum to the maximum, as if setLabelCount
     * had been forced. For example, min 0, max 7 and 6 labels give 0, 1.4, 2.8, 4.2, 5.6 and 7.
     * MPAndroidChart places unforced labels at rounded intervals instead.
     */
    private float labelValue(AxisBase axis, int i) {
        return axis.getAxisMinimum() + i * (axis.getAxisMaximum() - axis.getAxisMinimum()) / (axis.getLabelCount() - 1);
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        textPaint.setColor(mXAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mXAxis.getLabelCount(); i++) {
            float x = px(labelValue(mXAxis, i));
            if (mXAxis.isDrawGridLinesEnabled()) {
                paint.setColor(mXAxis.getGridColor());
                canvas.drawLine(x, top, x, bottom, paint);
            }
            if (mXAxis.isDrawLabelsEnabled()) canvas.drawText(format.format(labelValue(mXAxis, i)), x, top - 5 * dp, textPaint);
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            paint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(left, top, right, top, paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean isLeft) {
        if (!axis.isEnabled()) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(isLeft == inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float labelX = isLeft ? (inside ? left + 5 * dp : left - 5 * dp) : (inside ? right - 5 * dp : right + 5 * dp);
        for (int i = 0; i < axis.getLabelCount(); i++) {
            float value = labelValue(axis, i);
            float y = py(axis, value);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                canvas.drawLine(left, y, right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) canvas.drawText(format.format(value), labelX, inside ? y - 3 * dp : y + 4 * dp, textPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getAxisLineColor());
            float x = isLeft ? left : right;
            canvas.drawLine(x, top, x, bottom, paint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) return;
        int last = Math.round(mPhaseX * (count - 1));
        boolean cubic = set.getMode() == LineDataSet.Mode.CUBIC_BEZIER;
        float k = set.getCubicIntensity();
        Entry first = set.getEntryForIndex(0);
        Path path = new Path();
        path.moveTo(px(first.getX()), py(mAxisLeft, first.getY() * mPhaseY));
        for (int j = 1; j <= last; j++) {
            Entry prevPrev = set.getEntryForIndex(Math.max(j - 2, 0));
            Entry prev = set.getEntryForIndex(j - 1);
            Entry cur = set.getEntryForIndex(j);
            Entry next = set.getEntryForIndex(Math.min(j + 1, count - 1));
            if (cubic) {
                path.cubicTo(px(prev.getX() + (cur.getX() - prevPrev.getX()) * k),
                        py(mAxisLeft, (prev.getY() + (cur.getY() - prevPrev.getY()) * k) * mPhaseY),
                        px(cur.getX() - (next.getX() - prev.getX()) * k),
                        py(mAxisLeft, (cur.getY() - (next.getY() - prev.getY()) * k) * mPhaseY),
                        px(cur.getX()), py(mAxisLeft, cur.getY() * mPhaseY));
            } else {
                path.lineTo(px(cur.getX()), py(mAxisLeft, cur.getY() * mPhaseY));
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(px(set.getEntryForIndex(last).getX()), bottom);
            fill.lineTo(px(first.getX()), bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * dp);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int j = 0; j <= last; j++) {
            Entry e = set.getEntryForIndex(j);
            float x = px(e.getX()), y = py(mAxisLeft, e.getY() * mPhaseY);
            // Circles here are filled 4 dp discs in the line colour, with no hole. MPAndroidChart
            // defaults to an 8 dp radius with a 4 dp hole, in a circle colour kept apart from the
            // line colour.
            if (set.isDrawCirclesEnabled()) canvas.drawCircle(x, y, 4 * dp, paint);
            if (set.isDrawValuesEnabled()) canvas.drawText(format.format(e.getY()), x, y - 6 * dp, textPaint);
        }
    }
}

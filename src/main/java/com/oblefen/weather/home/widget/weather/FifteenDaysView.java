/*
 * Draws a horizontally laid-out forecast chart with one 80dp column per WeekInfo: day labels and
 * icon at the top, day and night temperature curves in the middle, and night icon and wind text at
 * the bottom. initData stores the list, sizes the view from its length, takes one min/max over all
 * temperatures and starts Glide loads whose results land on each WeekInfo and trigger redraws.
 * onDraw rebuilds two flat x,y point lists column by column, then drawBessel turns each list into
 * a smoothed cubic path and snaps the dots onto it. Band positions are fixed in initView, so the
 * height never depends on the data.
 */
package com.oblefen.weather.home.widget.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.oblefen.weather.home.model.entity.WeekInfo;

import java.util.ArrayList;
import java.util.List;

public class FifteenDaysView extends View {
    public List<WeekInfo> datas = new ArrayList<>();
    private Paint mTextPaint;
    private Paint mLinePaint_d;
    private Paint mLinePaint_n;
    private Paint mPointPaint;
    private Paint mPointPaint_n;
    private Paint mStrokPaint;
    /**
     * Measured width, equal to mSimpleItemWidth times the item count; it stays 0 until initData
     * runs.
     */
    private int ViewWidth;
    private int mColorDay = Color.argb(255, 180, 150, 0);
    private int mColorDay_dark = Color.argb(100, 180, 150, 0);
    private int mColorNight = Color.argb(255, 80, 170, 255);
    private int mColorNight_dark = Color.argb(100, 80, 170, 255);
    private int itemSize = 15;
    private int mTopMargin;
    private int mTextMargin;
    private int mTextSize_l;
    private int mTextSize_m;
    private int mTextSize_s;
    private int mLineWidth;
    private int mSimpleItemWidth;
    private int drawableSize;
    /**
     * Flat lists of alternating x and y pixel values, one pair per column. They are cleared and
     * refilled on every onDraw, and reSetPointWithPath then overwrites their y values.
     */
    private List<Float> p_d_list = new ArrayList<>();
    private List<Float> p_n_list = new ArrayList<>();

    /**
     * Band edges as absolute y values. Despite the Height suffix, mTop_Height, mCenter_Height and
     * mBottom_Height hold the bottom edges, not heights.
     */
    private float mTop_Top = mTopMargin, mTop_Height;
    private float mCenter_Top, mCenter_Height;
    private float mBottom_Top, mBottom_Height;

    private int maxTemp;
    private int minTemp;


    public FifteenDaysView(Context context) {
        this(context, null);
    }

    public FifteenDaysView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FifteenDaysView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        initView();
    }

    private void initView() {
        mTextPaint = new Paint();
        mLinePaint_d = new Paint();
        mLinePaint_n = new Paint();
        mPointPaint = new Paint();
        mPointPaint_n = new Paint();
        mStrokPaint = new Paint();

        mTextPaint.setAntiAlias(true);
        mLinePaint_d.setAntiAlias(true);
        mLinePaint_n.setAntiAlias(true);
        mLinePaint_d.setDither(true);
        mLinePaint_n.setDither(true);

        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setColor(-10571793);
        mPointPaint_n.setAntiAlias(true);
        mPointPaint_n.setStyle(Paint.Style.FILL);
        mPointPaint_n.setColor(-338603);
        mStrokPaint.setAntiAlias(true);
        mStrokPaint.setStyle(Paint.Style.FILL);
        // Vertical gradient over the first 500 px of the canvas, clamped beyond that, used only to
        // fill the second column's background in onDraw.
        int mColors[] = {-1, -3151105, -1};
        float mPositions[] = {0, 0.3f, 1};
        LinearGradient mShader =
                new LinearGradient(0, 0, 0, 500, mColors,
                        mPositions, Shader.TileMode.CLAMP);
        mStrokPaint.setShader(mShader);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // At 160 dpi (scale 1) the bands come out as top 20–100, center 110–270 and bottom 280–380
        // px, so the view is 380 px tall. At other densities each dp value is rounded on its own.
        mTopMargin = dip2px(20);
        mTextMargin = dip2px(10);
        mTextSize_l = dip2px(14);
        mTextSize_m = dip2px(12);
        mTextSize_s = dip2px(10);
        mLineWidth = dip2px(3);
        mSimpleItemWidth = dip2px(80);
        float mCenter_Top_Margin = dip2px(160);
        drawableSize = dip2px(26);
        mTop_Top = mTopMargin;
        mTop_Height = mTop_Top + mTopMargin * 4;

        mCenter_Top = mTop_Height + mTextMargin;
        mCenter_Height = mCenter_Top + mCenter_Top_Margin;

        mBottom_Top = mCenter_Height + mTextMargin;
        mBottom_Height = mBottom_Top + mTop_Height;
    }

    /**
     * Needs a non-empty list, because the range scan starts from temps.get(0). Every day and night
     * temperature goes into one min/max so both curves share a scale. requestLayout makes
     * onMeasure pick up the new width.
     */
    public void initData(List<WeekInfo> datas) {
        this.datas = datas;
        itemSize = datas.size();
        ViewWidth = mSimpleItemWidth * itemSize;
        List<Integer> temps = new ArrayList<>(datas.size());
        for (WeekInfo item : datas) {
            temps.add(item.temp_day);
            temps.add(item.temp_night);
            loadTopIcon(item);
            loadBottomIcon(item);
        }
        maxTemp = minTemp = temps.get(0);
        for (int j = 0; j < temps.size(); j++) {
            int temp = temps.get(j);
            maxTemp = Math.max(temp, maxTemp);
            minTemp = Math.min(temp, minTemp);
        }
        requestLayout();
    }

    private void loadTopIcon(final WeekInfo weekInfo) {
        // A failed load returns false and leaves the icon null, so drawTop simply omits it.
        // Returning true on success stops Glide from also passing the image to the request's
        // target.
        Glide.with(this).load(weekInfo.img_day).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                weekInfo.topWeatherIcon = resource;
                // Icons arrive in any order, so each one triggers a redraw.
                postInvalidate();
                return true;
            }
        }).submit();


    }

    private void loadBottomIcon(final WeekInfo weekInfo) {
        Glide.with(this).load(weekInfo.img_night).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                weekInfo.bottomWeatherIcon = resource;
                postInvalidate();
                return true;
            }
        }).submit();


    }

    final Rect rect = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                // Only the second column (i == 1) gets the gradient fill. It is drawn in a pass of
                // its own so the text, icons and curves drawn later paint over it.
                rect.set(i * mSimpleItemWidth, 1, (i + 1) * mSimpleItemWidth, (int) mBottom_Height);
                if (i == 1) {
                    canvas.drawRect(rect, mStrokPaint);
                }
            }
            // Cleared because drawLineText appends one pair per column on every draw.
            p_d_list.clear();
            p_n_list.clear();
            for (int i = 0; i < datas.size(); i++) {
                rect.set(i * mSimpleItemWidth, 1, (i + 1) * mSimpleItemWidth, (int) mBottom_Height);
                // Resets the text and curve paints for each column, since drawTop, drawLineText
                // and drawBottom leave the text paint with a different size or color.
                initLocationValue(i);
                drawTop(canvas, i, rect);
                drawLineText(canvas, i, rect);
                drawBottom(canvas, i, rect);
            }
            drawBessel(p_d_list, canvas, mLinePaint_d, mPointPaint);
            drawBessel(p_n_list, canvas, mLinePaint_n, mPointPaint_n);
        }
        canvas.restore();
    }

    private void drawTop(Canvas canvas, int i, Rect rect) {
        WeekInfo dailyForecast = datas.get(i);
        if (dailyForecast == null) {
            return;
        }
        int centerX = rect.centerX();
        // Splits the 80dp top band into quarters. At scale 1, v is 20, so the week, date and day
        // weather sit at y 20, 40 and 60, and the icon spans 70 to 96.
        float v = (mTop_Height - mTop_Top) / 4;
        canvas.drawText(dailyForecast.week, centerX, v, mTextPaint);
        mTextPaint.setTextSize(mTextSize_m);
        mTextPaint.setColor(-4802890);
        canvas.drawText(dailyForecast.date, centerX, 2 * v, mTextPaint);
        mTextPaint.setTextSize(mTextSize_l);
        mTextPaint.setColor(-13421773);
        canvas.drawText(dailyForecast.weather_day, centerX, 3 * v, mTextPaint);
        if (dailyForecast.topWeatherIcon != null) {
            int left = rect.centerX() - drawableSize / 2;
            int top = (int) (mTextMargin + 3 * v);
            int right = rect.centerX() + drawableSize / 2;
            int bottom = (int) (3 * v + drawableSize + mTextMargin);
            dailyForecast.topWeatherIcon.setBounds(left, top, right, bottom);
            dailyForecast.topWeatherIcon.draw(canvas);
        }
    }

    private void drawLineText(Canvas canvas, int i, Rect rect) {
        WeekInfo dailyForecast = datas.get(i);
        int centerX = rect.centerX();
        // Usable curve height is the 160dp center span less four top margins, so 270 − 110 − 80 =
        // 80 px at scale 1.
        float mCenter_v = mCenter_Height - mCenter_Top - mTopMargin * 4;
        // For example, 25° within 15..30 gives 160 - 10/15 * 160 ≈ 53, so y ≈ 353. When all
        // temperatures are equal the divisor is taken as 1, so the points sit at the bottom.
        float y_d = mCenter_v - (dailyForecast.temp_day - minTemp) * 1.0f / Math.max(maxTemp - minTemp, 1) * mCenter_v;
        float y_n = mCenter_v - (dailyForecast.temp_night - minTemp) * 1.0f / Math.max(maxTemp - minTemp, 1) * mCenter_v;
        // Shifts the point two top margins into the band, so at scale 1 the hottest value sits at
        // y 150 and the coldest at 230, leaving room for the labels above and below.
        Point point_d = new Point(centerX, (int) (y_d + mCenter_Top + mTopMargin * 2));
        Point point_n = new Point(centerX, (int) (y_n + mCenter_Top + mTopMargin * 2));
        mTextPaint.setTextSize(mTextSize_s);
        // The day label sits above its point and the night label below it, each two line widths
        // away. The night label is also pushed down one text size so its baseline clears the
        // point.
        canvas.drawText(dailyForecast.temp_day + "°", point_d.x, (point_d.y - mLineWidth * 2), mTextPaint);
        canvas.drawText(dailyForecast.temp_night + "°", point_n.x, (point_n.y + mTextSize_s + mLineWidth * 2),
                mTextPaint);
        p_d_list.add(point_d.x * 1.0f);
        p_d_list.add(point_d.y * 1.0f);

        p_n_list.add(point_n.x * 1.0f);
        p_n_list.add(point_n.y * 1.0f);

    }

    private void drawBottom(Canvas canvas, int i, Rect rect) {
        WeekInfo dailyForecast = datas.get(i);
        if (dailyForecast == null) {
            return;
        }
        int centerX = rect.centerX();
        // At scale 1, h = (380 − 280 − 20) / 4 = 20 and top = 26 + 280 − 10 = 296, so the three
        // texts land at 316, 336 and 356.
        float h = (mBottom_Height - mBottom_Top - mTop_Top) / 4;
        int top = (int) (drawableSize + mBottom_Top - mTop_Top / 2);
        mTextPaint.setTextSize(mTextSize_l);
        canvas.drawText(dailyForecast.weather_night, centerX, top + h, mTextPaint);
        mTextPaint.setTextSize(mTextSize_m);
        mTextPaint.setColor(Color.GRAY);
        canvas.drawText(dailyForecast.wind_dir, centerX, top + 2 * h, mTextPaint);
        canvas.drawText(dailyForecast.wind_power, centerX, top + 3 * h, mTextPaint);
        if (dailyForecast.bottomWeatherIcon != null) {
            int left = rect.centerX() - drawableSize / 2;
            int right = rect.centerX() + drawableSize / 2;
            // The night icon's bottom is the old text top, and its new top is 10dp above the
            // bottom band, so at scale 1 it spans 270 to 296.
            int bottom = top;
            top = (int) (mBottom_Top - mTop_Top / 2);
            dailyForecast.bottomWeatherIcon.setBounds(left, top, right, bottom);
            dailyForecast.bottomWeatherIcon.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs. The width follows the item count and the height is
        // fixed by the bands.
        setMeasuredDimension(ViewWidth, (int) mBottom_Height);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void initLocationValue(int i) {
        mTextPaint.setColor(-13421773);
        mTextPaint.setTextSize(mTextSize_l);
        mLinePaint_d.setColor(-10571793);
        mLinePaint_d.setStyle(Paint.Style.STROKE);
        mLinePaint_d.setStrokeWidth(3f);
        mLinePaint_n.setColor(-338603);
        mLinePaint_n.setStrokeWidth(3f);
        mLinePaint_n.setStyle(Paint.Style.STROKE);
    }

    public int dip2px(float dpValue) {
        // The scale is densityDpi / 160, and the +0.5 rounds to nearest: 20dp at 480 dpi gives
        // 60.5, truncated to 60.
        final float scale = getContext().getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 计算最新的点
     */
    private void calc(List<Float> cPointList, TodayView.Point point, int index, int last, float percent) {
        // Linear interpolation between the pairs starting at index and last. For example, from
        // (40, 150) to (120, 230) at 0.7 gives (96, 206).
        if (cPointList.isEmpty()) {
            return;
        }
        float startX = cPointList.get(index);
        float startY = cPointList.get(index + 1);
        float lastX = cPointList.get(last);
        float lastY = cPointList.get(last + 1);
        point.setX(startX + (lastX - startX) * percent);
        point.setY(startY + (lastY - startY) * percent);
    }

    /**
     * 重新设置path
     */
    private void reSetPointWithPath(PathMeasure pathMeasure, List<Float> pointList) {
        if (pointList.isEmpty()) {
            return;
        }
        float[] point = new float[2];
        // Samples the path at every whole unit of its length. The curve does not pass through the
        // stored points, so each point whose x is within 1 px of a sample takes that sample's y,
        // and its x is left unchanged.
        int size = (int) pathMeasure.getLength();
        int pLength = pointList.size();
        for (int i = 0; i < size; i++) {
            pathMeasure.getPosTan(i, point, null);
            boolean isFor = true;
            double temp = Double.MAX_VALUE;
            // Later samples within 1 px of the same x overwrite the y again, so the last such
            // sample along the path wins.
            for (int j = 0; j < pLength && isFor; j += 2) {
                double diffValue = Math.abs(pointList.get(j) - point[0]);
                if (diffValue < 1.0) {
                    //设置新的y值
                    pointList.set(j + 1, point[1]);
                    temp = diffValue;
                }
                //找到第一个距离小于1像素的点后停止
                isFor = temp > diffValue;
            }
        }
    }

    /**
     * 贝塞尔曲线
     *
     * @param canvas      canvas
     * @param linePaint   线条
     * @param point_Paint 坐标点
     */
    public void drawBessel(List<Float> pointList, Canvas canvas, Paint linePaint, Paint point_Paint) {
        if (pointList.isEmpty()) {
            return;
        }
        int length = pointList.size();
        Path path = new Path();
        TodayView.Point startPoint = new TodayView.Point();
        TodayView.Point endPoint = new TodayView.Point();
        TodayView.Point cPoint = new TodayView.Point();
        //开始画笔至第一个点
        path.moveTo(pointList.get(0), pointList.get(1));
        // Each pass draws from the current position toward the next point. The first control point
        // lies 70% of the way to the next point, the second control point is the next point
        // itself, and the end lies 30% of the way from the next point to the one after. With x at
        // 40, 120 and 200 the first segment ends at x 144. Near the end, l and last2 fall back, so
        // the second-to-last pass ends on the last point and the last pass is a zero-length curve.
        for (int i = 0; i < length; i += 2) {
            int start = i;
            int l = (start + 2 < length) ? start + 2 : start;
            int last2 = (start + 4 < length) ? start + 4 : l;
            //获取下一个点
            calc(pointList, startPoint, start, l, 0.7f);
            //定点
            cPoint.setX(pointList.get(l));
            cPoint.setY(pointList.get(l + 1));
            //第三个点
            calc(pointList, endPoint, l, last2, 0.3f);
            path.cubicTo(startPoint.getX(), startPoint.getY(), cPoint.getX(), cPoint.getY(), endPoint.getX(), endPoint.getY());//画这两点之间的曲线
        }

        PathMeasure mPathMeasure = new PathMeasure(path, false);
        /**
         * 在绘制路径的时候，会有一个很小的误差，
         * 导致在判断路径点的时候，获取不到该点，所以要清空这些点，进行重新设置点
         */
        reSetPointWithPath(mPathMeasure, pointList);

        //画线
        canvas.drawPath(path, linePaint);
        //画该点
        if (point_Paint != null) {
            for (int i = 0; i < pointList.size() - 1; i += 2) {
                // Dots use the y values snapped by reSetPointWithPath, with a fixed 5 px radius
                // that does not scale with density.
                canvas.drawCircle(pointList.get(i), pointList.get(i + 1), 5, point_Paint);
            }
        }
    }
}

/*
 * Draws a horizontal air-quality scale: six coloured bar segments from aqiRanges, the boundary
 * values written beneath them, and a marker bitmap above the bar that shows the current value.
 * setCurQuatity stores the value and asks for a redraw. onDraw then finds the segment that holds
 * the value and places the marker in proportion within it. All sizes are computed once in
 * initView, and the bar width comes from the screen width rather than from the view's measured
 * width.
 */
package com.oblefen.weather.home.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.oblefen.weather.R;
import com.oblefen.weather.home.utils.DisplayUtils;

public class AirQuatity extends View {
    private Paint quatityPaint;
    private Paint textPaint;
    private Paint drawablePaint;
    /**
     * margin insets the bar from the left. With zbHeight and topMargin added, it also sets how far
     * down the bar starts, which leaves room for the marker above it.
     */
    private float margin;
    private float zbHeight;
    private float topMargin;
    private float width;
    /**
     * height is the bar thickness and also the diameter of the rounded end caps.
     */
    private float height;
    private float textMargin;
    private float simpleWidth;
    // AQI ranges: lower bound, upper bound, segment colour
    private int aqiRanges[][] = {{0, 50, 0xFFA6DB93}, {50, 100, 0xFFFFE494}, {100, 150, 0xFFFFAB6B},
            {150, 200, 0xFFFF7D7D}, {200, 300, 0xFFCF4C4C}, {300, 500, 0xFF7D4158}};

    public AirQuatity(Context context){
        this(context,null);
    }

    public AirQuatity(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    public AirQuatity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private int curQuatity = 0;
    /**
     * Values are not clamped. Anything below 0, or 500 and above, matches no range in onDraw, so
     * the marker stays at the left end of the bar.
     */
    public void setCurQuatity(int quatity){
        this.curQuatity = quatity;
        invalidate();
    }

    private void initView(){
        margin = DisplayUtils.dip2px(getContext(),38);
        zbHeight = DisplayUtils.dip2px(getContext(),24);
        topMargin = DisplayUtils.dip2px(getContext(),4);
        height = DisplayUtils.dip2px(getContext(),6);
        textMargin = DisplayUtils.dip2px(getContext(),17);
        width = DisplayUtils.getScreenWidth(getContext()) - 2*margin;
        // Each segment gets an equal share of the bar minus one bar thickness. For example, a
        // width of 852 px and a height of 18 px give 852/6 - 18 = 124 px per segment.
        simpleWidth = width/aqiRanges.length - height;
        quatityPaint = new Paint();
        quatityPaint.setStyle(Paint.Style.FILL);
        quatityPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtils.dip2px(getContext(),12));
        drawablePaint = new Paint();
        drawablePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = margin + zbHeight + topMargin;
        float markerX,offset=0;
        int curInte=0;
        for (int i=0;i<aqiRanges.length;i++){
            float upper = aqiRanges[i][1];
            float lower = aqiRanges[i][0];
            // Ranges are half-open, so a boundary value such as 50 belongs to the higher segment.
            if(curQuatity < upper && curQuatity >= lower){
                // position of the current value inside its segment
                offset = simpleWidth*((curQuatity*1.0f - lower)/(upper - lower));
                curInte=i;
            }
            float left = i*(simpleWidth) + margin;
            // right reaches height/2 past the point where the next segment starts, so neighbouring
            // rectangles overlap slightly and leave no gap.
            float right = (i+1)*(simpleWidth) + margin + height/2;
            quatityPaint.setColor(aqiRanges[i][2]);
            canvas.drawRoundRect(new RectF(left,top,right,top+height),0,0,quatityPaint);
            // Round caps of radius height/2 close only the first and last segments.
            if(i == 0){
                canvas.drawCircle(margin,top+height/2,height/2,quatityPaint);
            }else if(i == aqiRanges.length-1){
                canvas.drawCircle(width+height,top+height/2,height/2,quatityPaint);
            }
            float textY = height + top + textMargin;
            // Only the first segment labels its lower bound. Every segment labels its upper bound,
            // centred on the boundary at (i+1)*simpleWidth + margin.
            if(i == 0){
                float wbLen = textPaint.measureText(""+aqiRanges[i][0]);
                float wbLen1 = textPaint.measureText(""+aqiRanges[i][1]);
                canvas.drawText(""+aqiRanges[i][0],left-wbLen/2,textY,textPaint);
                canvas.drawText(""+aqiRanges[i][1],right-wbLen1/2-height/2,textY,textPaint);
            }else{
                float wbLen = textPaint.measureText(""+aqiRanges[i][1]);
                canvas.drawText(""+aqiRanges[i][1],right-wbLen/2-height/2,textY,textPaint);
            }
        }
        // Marker x position. Example: AQI 75 falls in [50,100), so offset = 0.5*simpleWidth and
        // markerX = margin + 1.5*simpleWidth.
        markerX = curInte*(simpleWidth) + margin + offset;
        // The marker bitmap is decoded on every draw and recycled at the end, so nothing holds it
        // between frames.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ico_zb);
        float zbH = bitmap.getHeight();
        float zbW = bitmap.getWidth();
        float qwLen = textPaint.measureText(""+curQuatity);
        float stZbn = margin - DisplayUtils.dip2px(getContext(),10);
        canvas.drawBitmap(bitmap,markerX-zbW/2,stZbn,drawablePaint);
        // The value text is centred horizontally on the marker, with its baseline near the
        // bitmap's vertical middle.
        Point point = new Point((int) (markerX-qwLen/2),(int) (stZbn+zbH/2+height/2));
        canvas.drawText(""+curQuatity,point.x,point.y,textPaint);
        bitmap.recycle();
    }
}

/*
 * Draws a bouncing location marker from three images: a fixed background, an effect image under
 * the marker that grows and shrinks, and a marker image that moves down and back up. An endlessly
 * repeating ValueAnimator turns its 0..1 value into mOffset, a shift of up to MAX_OFFSET_Y pixels,
 * and schedules a redraw. onDraw reads mOffset to place the marker and to scale the effect. Sizes
 * come from XML attributes read once at construction, and the measured size is always that
 * attribute size. Callers start the motion with startAnimations and stop it with cancelAnim.
 */
package com.oblefen.weather.entrance.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.oblefen.weather.R;

public class DancingView extends FrameLayout {

    /**
     * Largest downward shift of the marker, 20 dp in pixels; onDraw also divides by it to turn
     * mOffset back into a 0..1 fraction.
     */
    public final int MAX_OFFSET_Y = dip2px(20);

    /**
     * These starting values are replaced in initAttributes, which falls back to 100 px when an
     * attribute is absent.
     */
    private int mWidth = 200;
    private int mHeight = 200;

    private int mJumpWidth = 100;
    private int mJumpHeight = 100;

    private int mEffWidth = 100;
    private int mEffHeight = 100;

    /**
     * Distance from the view's bottom edge to the vertical center of the effect image.
     */
    private int mEffBootomMargin = dip2px(30);

    private Drawable jumpDrawable;
    private Drawable effDrawable;
    private Drawable backGroundDrawable;

    private float mOffset;
    private ValueAnimator animator;

    /**
     * Center of the background bounds; the effect and the marker are both centered horizontally on
     * its x.
     */
    private Point rectCenter;

    public DancingView(Context context) {
        this(context, null);
    }

    public DancingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DancingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        initAnim();
    }

    private void init(Context context, AttributeSet attrs) {
        initAttributes(context, attrs);
        jumpDrawable = ContextCompat.getDrawable(context, R.mipmap.ico_loc_point);
        effDrawable = ContextCompat.getDrawable(context, R.mipmap.ico_loc_eff);
        backGroundDrawable = ContextCompat.getDrawable(context, R.mipmap.ico_loc_circle);

        // Background bounds are set only here, so the background fills the attribute size from the
        // top-left corner.
        Rect rect = new Rect(0, 0, mWidth, mHeight);
        backGroundDrawable.setBounds(rect);

        rectCenter = new Point(rect.centerX(), rect.centerY());
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DancingView);
        // indices into R.styleable.DancingView
        mWidth = typedArray.getDimensionPixelOffset(R.styleable.DancingView_dv_width, 100);
        mHeight = typedArray.getDimensionPixelOffset(R.styleable.DancingView_dv_height, 100);

        mJumpWidth = typedArray.getDimensionPixelOffset(R.styleable.DancingView_dv_jumpWidth, 100);
        mJumpHeight = typedArray.getDimensionPixelOffset(R.styleable.DancingView_dv_jumpHeight, 100);

        mEffWidth = typedArray.getDimensionPixelOffset(R.styleable.DancingView_dv_effWidth, 100);
        mEffHeight = typedArray.getDimensionPixelOffset(R.styleable.DancingView_dv_effHeight, 100);

        typedArray.recycle();
    }

    private void initAnim() {
        animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setDuration(1500);
        animator.setInterpolator(new BounceInterpolator());
        // With REVERSE, each 1500 ms leg runs 0 to 1 and the next runs 1 to 0, so the marker drops
        // and rises with a bounce at each end.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // For example, an animated value of 0.5 with a MAX_OFFSET_Y of 60 px gives an
                // mOffset of 30 px.
                mOffset = (float) (animation.getAnimatedValue()) * MAX_OFFSET_Y;
                postInvalidate();
            }
        });
    }

    public void startAnimations() {
        animator.start();
    }

    public void cancelAnim() {
        // Cancels only a running animator; calling it while stopped does nothing.
        if (null != this.animator && this.animator.isRunning()) {
            this.animator.cancel();
        }
    }

    private int dip2px(float dpValue) {
        // Scale is densityDpi over 160, and adding 0.5 rounds: 20 dp at 480 dpi is 20 * 3 + 0.5 =
        // 60.5, truncated to 60 px.
        final float scale = getResources().getDisplayMetrics().densityDpi / 160.0f;
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        //  标记点 - 中心点 - 总高
        float jumpCenterY = mHeight - mEffBootomMargin - (MAX_OFFSET_Y + mJumpHeight / 2.0f);
        //  缩放比
        float scale = mOffset / MAX_OFFSET_Y + 0.3f;
        // Scale runs from 0.3 at rest to 1.3 at full drop, so a 100 px effect width spans 30 to
        // 130 px.
        float effWidth = mEffWidth * scale;
        float effHeight = mEffHeight * scale;

        Rect rectEff = new Rect((int) (rectCenter.x - effWidth / 2.0f),
                (int) (mHeight - mEffBootomMargin - effHeight / 2.0f),
                (int) (rectCenter.x + effWidth / 2.0f),
                (int) (mHeight - mEffBootomMargin + effHeight / 2.0f));
        effDrawable.setBounds(rectEff);

        // The marker's resting center sits MAX_OFFSET_Y plus half its height above the effect
        // center, so at full offset its bottom edge lands on the effect's center line; with height
        // 200, margin 60, max offset 40 and jump height 100, the center is 50, and the bottom is
        // at 100 at rest and 140 at full drop.
        Rect rect = new Rect((int) (rectCenter.x - mJumpWidth / 2.0f),
                (int) (jumpCenterY - mJumpHeight / 2.0f + mOffset),
                (int) (rectCenter.x + mJumpWidth / 2.0f),
                (int) (jumpCenterY + mJumpHeight / 2.0f + mOffset));

        //  绘制背景底
        backGroundDrawable.draw(canvas);

        //  绘制Eff
        effDrawable.draw(canvas);

        //  绘制Jump
        jumpDrawable.setBounds(rect);

        // Drawn last, so the marker covers the effect where they overlap.
        jumpDrawable.draw(canvas);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As a ViewGroup, FrameLayout skips onDraw by default; clearing this flag lets onDraw run.
        setWillNotDraw(false);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever the parent measured, so the incoming specs are ignored.
        setMeasuredDimension(mWidth, mHeight);
    }
}

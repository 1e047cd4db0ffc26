/*
 * A WebView that takes part in AndroidX nested scrolling as a child, so a scrolling parent can
 * move together with the page. Touch drags are first offered to the parent and then handled by the
 * WebView; any part that lies past the top of the page is reported back to the parent as
 * unconsumed. On release, a fast enough gesture starts an OverScroller fling, and computeScroll
 * reports each frame's step as a non-touch nested scroll. The NestedScrollingChild2 methods all
 * delegate to one NestedScrollingChildHelper, which keeps the link to the parent.
 */
package com.oblefen.weather.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import com.oblefen.weather.basic.widget.webview.NotifyLoadFinishWebView;

public class NestedScrollWebView extends NotifyLoadFinishWebView implements NestedScrollingChild2 {

    private static final String TAG = NestedScrollWebView.class.getSimpleName();
    /**
     * Reused out-array for dispatchNestedPreScroll; index 1 holds the vertical distance the parent
     * took.
     */
    private final int[] mScrollConsumed = new int[2];
    private final int[] mScrollOffset = new int[2];
    private final NestedScrollingChildHelper mChildHelper;

    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;

    private int mMaximumVelocity, mMinimumVelocity;
    private int mLastMotionY;

    /**
     * Scroller y at the previous frame; each computeScroll step reports only the difference from
     * it.
     */
    private int mLastScrollerY;


    public NestedScrollWebView(Context context) {
        this(context, null);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mChildHelper = new NestedScrollingChildHelper(this);
        // This must come after mChildHelper is created, because this override delegates to it.
        setNestedScrollingEnabled(true);
        mScroller = new OverScroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();

    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * The fling has no y bounds, so the scroller never stops at an edge. It starts from the
     * current scroll position, which is also stored as the last y so that the first frame's step
     * is measured from there.
     */
    public void fling(int velocityY) {
        startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH);
        mScroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        mLastScrollerY = getScrollY();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            mScroller.getCurrX();
            int y = mScroller.getCurrY();
            int childScrollY = (y - mLastScrollerY);
            if (childScrollY != 0) {
                int scrollY = getScrollY();
                int currentConsumed = childScrollY;
                int bottomDeta = 0;
                // At the top of the page, the whole step goes to the parent as unconsumed. When a
                // step would cross the top, only the part down to 0 counts as consumed. For
                // example, scrollY 30 and a step of -50 give consumed -30 and unconsumed -20. The
                // split is only dispatched to the parent; the WebView is not scrolled here.
                if (scrollY == 0) {
                    currentConsumed = 0;
                    bottomDeta = childScrollY;
                } else {
                    if (scrollY + childScrollY < 0) {
                        currentConsumed = -scrollY;
                        bottomDeta = childScrollY + scrollY;
                    }
                }
                dispatchNestedScroll(0, currentConsumed, 0,
                        bottomDeta,
                        null,
                        ViewCompat.TYPE_NON_TOUCH);
            }
            mLastScrollerY = y;
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Once the fling ends, the non-touch nested scroll is closed and the last y is reset
            // for the next fling.
            if (hasNestedScrollingParent(ViewCompat.TYPE_NON_TOUCH)) {
                stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
            }
            mLastScrollerY = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        initVelocityTrackerIfNotExists();
        // Offsets are applied to a copy so the caller's event is left untouched; the copy is
        // recycled before each return.
        MotionEvent vtev = MotionEvent.obtain(event);
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the deltas steady even when the parent moves this
                // view during the drag.
                mLastMotionY = (int) event.getRawY();
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                mVelocityTracker.addMovement(vtev);
                // A touch down stops any running fling so the finger takes over.
                mScroller.computeScrollOffset();
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int currentY = (int) event.getRawY();
                // Positive when the finger moves up.
                int deltaY = mLastMotionY - currentY;
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    vtev.offsetLocation(0, mScrollConsumed[1]);
                }
                int currentConsumed = deltaY;
                mLastMotionY = currentY;
                int scrollY = getScrollY();
                int bottomDeta = 0;
                if (scrollY == 0) {
                    bottomDeta = deltaY;
                } else {
                    // For example, scrollY 20 and deltaY -50 cross the top by 30, so bottomDeta is
                    // -30 and the copy is shifted down by 30 before the WebView sees it.
                    if (scrollY + deltaY < 0) {
                        bottomDeta = scrollY + deltaY;
                        vtev.offsetLocation(0, -bottomDeta);

                    }
                }
                mVelocityTracker.addMovement(vtev);
                boolean handled = super.onTouchEvent(vtev);
                // The parent is told that the WebView consumed deltaY minus the overshoot and left
                // the overshoot. Returning here skips the shared super call below.
                dispatchNestedScroll(0, currentConsumed - bottomDeta,
                        0, bottomDeta, mScrollOffset);

                vtev.recycle();
                return handled;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity is in pixels per second, capped at the maximum. It is negated for fling
                // because a downward finger means scrolling toward the top.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int initialVelocity = (int) velocityTracker.getYVelocity();
                if (Math.abs(initialVelocity) > mMinimumVelocity) {
                    fling(-initialVelocity);
                }
                // This ends only the touch nested scroll; a fling that has just started runs under
                // the separate non-touch type.
                stopNestedScroll();
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                stopNestedScroll();
                recycleVelocityTracker();
                break;
            default:

                break;

        }

        // Down, up, cancel and any other actions reach the WebView through this call.
        boolean result = super.onTouchEvent(vtev);
        vtev.recycle();
        return result;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        mChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return mChildHelper.startNestedScroll(axes);
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return mChildHelper.startNestedScroll(axes, type);
    }

    @Override
    public void stopNestedScroll() {
        mChildHelper.stopNestedScroll();
    }

    @Override
    public void stopNestedScroll(int type) {
        mChildHelper.stopNestedScroll(type);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean hasNestedScrollingParent(int type) {
        return mChildHelper.hasNestedScrollingParent(type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }


}

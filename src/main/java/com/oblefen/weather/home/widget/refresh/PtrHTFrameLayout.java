/*
 * Installs the library's classic default header and adds a direction lock to PtrFrameLayout's
 * touch dispatch. In each gesture, the first move whose horizontal and vertical distances differ
 * decides its direction. Horizontal gestures go to dispatchTouchEventSupper, skipping the
 * pull-to-refresh handling, while vertical ones go through PtrFrameLayout's normal dispatch. The
 * start point and both flags are per-gesture state: a down event resets them, and up or cancel
 * clears them.
 */
package com.oblefen.weather.home.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class PtrHTFrameLayout extends PtrFrameLayout {

    private boolean mIsHorizontalMove;
    private PtrClassicDefaultHeader mPtrClassicHeader;
    private float startX;
    private float startY;
    /**
     * True once the current gesture's direction is decided; later moves keep that decision until
     * up or cancel.
     */
    private boolean isDeal;

    public PtrHTFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public PtrHTFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrHTFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        mPtrClassicHeader = new PtrClassicDefaultHeader(getContext());
        setHeaderView(mPtrClassicHeader);
        addPtrUIHandler(mPtrClassicHeader);
    }

    public PtrClassicDefaultHeader getHeader() {
        return mPtrClassicHeader;
    }

    public void setLastUpdateTimeKey(String key) {
        if (mPtrClassicHeader != null)
            mPtrClassicHeader.setLastUpdateTimeKey(key);
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        if (mPtrClassicHeader != null)
            mPtrClassicHeader.setLastUpdateTimeRelateObject(object);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                startX = event.getX();
                // Each gesture starts undecided and not horizontal, so the down event always
                // reaches the pull-to-refresh dispatch.
                mIsHorizontalMove = false;
                isDeal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if(!isDeal){
                    // Until a direction is found, the move counts as horizontal, including a move
                    // with equal distances such as no motion at all.
                    mIsHorizontalMove = true;
                    float endY = event.getY();
                    float endX = event.getX();
                    float distanceX = Math.abs(endX - startX);
                    float distanceY = Math.abs(endY - startY);
                    // Example: a down at (100, 100) and a move to (130, 110) give 30 against 10,
                    // locking the gesture as horizontal; a move to (105, 105) gives 5 and 5 and
                    // decides nothing.
                    if (distanceX != distanceY) {
                        if (distanceX > distanceY) {
                            mIsHorizontalMove = true;
                            isDeal = true;
                        } else {
                            mIsHorizontalMove = false;
                            isDeal = true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsHorizontalMove = false;
                isDeal = false;
                break;
            case MotionEvent.ACTION_UP:
                mIsHorizontalMove = false;
                isDeal = false;
                break;
        }
        if (mIsHorizontalMove) {
            return dispatchTouchEventSupper(event);
        }
        return super.dispatchTouchEvent(event);
    }
}

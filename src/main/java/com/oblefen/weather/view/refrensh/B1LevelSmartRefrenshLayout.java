/*
 * Swaps SmartRefreshLayout's kernel for a subclass that adds startB1Level, which either slides the
 * content up by the layout's full measured height or animates it back to zero.
 */
package com.oblefen.weather.view.refrensh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.constant.RefreshState;

public class B1LevelSmartRefrenshLayout extends SmartRefreshLayout {
    public B1LevelSmartRefrenshLayout(Context context) {
        super(context);
        // Set in both constructors so that components receiving this layout's kernel can cast it
        // to B1RefreshKernelImpl.
        mKernel = new B1RefreshKernelImpl();
    }


    public B1LevelSmartRefrenshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mKernel = new B1RefreshKernelImpl();
    }

    public class B1RefreshKernelImpl extends SmartRefreshLayout.RefreshKernelImpl {
        public RefreshKernel startB1Level(boolean toB1) {
            if (toB1) {
                ValueAnimator valueAnimator = animSpinner(-getMeasuredHeight());
                // The floor duration is applied only when the returned animator is the shared
                // rebound animator.
                if (valueAnimator != null && valueAnimator == reboundAnimator) {
                    valueAnimator.setDuration(mFloorDuration);
                }
            } else {
                ValueAnimator valueAnimator = animSpinner(0);
                // When no animator is returned, the state is set to None directly.
                if (valueAnimator == null) {
                    notifyStateChanged(RefreshState.None);
                }
            }
            return this;
        }
    }
}

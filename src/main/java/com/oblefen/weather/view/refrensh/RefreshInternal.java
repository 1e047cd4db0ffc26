package com.oblefen.weather.view.refrensh;

import android.view.View;

import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.OnStateChangedListener;

/**
 * 刷新监听接口
 */
public interface RefreshInternal extends OnStateChangedListener {

    /** 获取 InternalAbstract 真实的视图 */
    View getView();

    /**
     * 获取变换样式
     * @return 变换样式 {@link SpinnerStyle }
     */
    SpinnerStyle getSpinnerStyle();

    //<editor-fold desc="RefreshLayout.ViewLifecycle">
    /**
     * 开始初始化
     * @param kernel RefreshKernel
     * @param height 高度
     * @param maxDragHeight 最大拖动高度
     */
    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);
    /**
     * Called while the component is dragged or animated. offset is the current displacement and
     * height is the component's own height.
     */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);
    void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight);
    void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight);
    /**
     * Called when refreshing or loading ends. success tells whether it succeeded.
     */
    int onFinish(RefreshLayout refreshLayout, boolean success);
    //</editor-fold>

    /**
     * 设置主题颜色
     * @param colors 颜色
     */
    void setPrimaryColors(int... colors);

    /**
     * The horizontal drag callback below matters only when this returns true.
     */
    boolean isSupportHorizontalDrag();
    /**
     * offsetX runs within offsetMax, and percentX gives the same position as a fraction.
     */
    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);
}

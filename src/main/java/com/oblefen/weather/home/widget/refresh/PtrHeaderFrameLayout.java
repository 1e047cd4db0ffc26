/*
 * Configures the pull-to-refresh frame with HeaderView and drives it through IRefresh. A refresh
 * starts in the handler's onRefreshBegin, which stamps the start time and calls the
 * OnRefreshListener. The caller ends it with completeRefresh, which schedules refreshComplete
 * after a delay chosen from the elapsed time. The onComplete listener is then called 300 ms after
 * refreshComplete. isRefreshEnable decides whether a pull may start at all.
 */
package com.oblefen.weather.home.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.oblefen.weather.home.utils.DisplayUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class PtrHeaderFrameLayout extends PtrHTFrameLayout implements IRefresh {

    private OnRefreshListener onRefreshListener;
    private boolean isRefreshEnable = true;
    /**
     * Start time of the latest refresh in milliseconds; it is zero before any refresh, which makes
     * completeRefresh use the 1000 ms delay.
     */
    private long refreshTime;
    private onComplete listener;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            PtrHeaderFrameLayout.this.refreshComplete();
            // Chains the second runnable so onComplete fires 300 ms after the frame is told the
            // refresh is done.
            PtrHeaderFrameLayout.this.postDelayed(complete, 300);
        }
    };
    private Runnable complete = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.OnComplete();
            }
        }
    };

    public PtrHeaderFrameLayout(Context context) {
        super(context);
        initView();
    }

    public PtrHeaderFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PtrHeaderFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        HeaderView headerView = new HeaderView(getContext());
        setDurationToClose(500);
        setDurationToCloseHeader(1000);
        setKeepHeaderWhenRefresh(true);
        // With pull-to-refresh off, the refresh starts on release, and only if the pull reached
        // 1.2 times the header height; a resistance of 1.7 makes the header move less than the
        // finger.
        setPullToRefresh(false);
        setRatioOfHeaderHeightToRefresh(1.2f);
        setResistance(1.7f);
        setHeaderView(headerView);
        addPtrUIHandler(headerView);
        headerView.setPadding(0, DisplayUtils.dip2px(getContext(), 15), 0, 0);

        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A disabled refresh refuses every pull; otherwise the library check allows one
                // only when the content is scrolled to its top.
                if (isRefreshEnable)
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                else
                    return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshTime = System.currentTimeMillis();
                if (onRefreshListener != null)
                    onRefreshListener.onRefresh();
            }
        });
    }

    @Override
    public void disableRefreshing() {
        isRefreshEnable = false;
    }

    @Override
    public void enableRefreshing() {
        isRefreshEnable = true;
    }

    @Override
    public void isRefreshing(boolean isVisible) {

    }

    @Override
    public void completeRefresh() {
        // Example: completing 400 ms after the start waits 1500 ms more, while completing after
        // 2000 ms waits 1000 ms.
        long times = System.currentTimeMillis() - refreshTime;
        //保证至少loading 1.5秒
        postDelayed(runnable, times > 1500 ? 1000 : 1500);
    }

    @Override
    public void setOnRefreshListener(final OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnCompleteListener(onComplete listener) {
        this.listener = listener;
    }

    public interface onComplete {
        void OnComplete();
    }

}

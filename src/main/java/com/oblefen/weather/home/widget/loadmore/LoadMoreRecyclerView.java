/*
 * A RecyclerView that asks for the next page when the user scrolls near the end. enableLoadmore
 * installs a scroll listener; on each scroll it reads the first, last and total item counts from
 * the layout manager and calls OnLoadMoreListener.loadMore once, then waits. The caller signals
 * that the page arrived with completeLoadMore, which clears the busy flag and shows the footer
 * again. The footer itself is drawn by the LoadRecyclerViewAdapter passed to setAdapter, which
 * must be set before the hide and show methods are used.
 */
package com.oblefen.weather.home.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class LoadMoreRecyclerView extends RecyclerView implements ILoad {

    /**
     * 支持的LayoutManager类型
     */
    public enum LAYOUT_MANAGER_TYPE {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }

    /**
     * 当前的LayoutManager是哪一种类型
     */
    protected LAYOUT_MANAGER_TYPE layoutManagerType;

    /**
     * Set once loadMore has fired, so further scrolling does not request the same page again until
     * completeLoadMore or enableLoadmore clears it.
     */
    private boolean isLoadingMore = false;
    /**
     * 是否启用加载更多
     */
    private boolean mIsLoadMoreWidgetEnabled = false;

    private OnLoadMoreListener onLoadMoreListener;
    private LoadRecyclerViewAdapter mAdapter;
    private OnScrollListener mOnScrollListener;

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A vertical LinearLayoutManager is the default; callers may replace it with any of the
        // three supported types before scrolling starts.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(layoutManager);
        // 关闭过度滚动效果
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Keeps a typed reference so the footer can be shown or hidden and the item count read for
     * loadMore.
     */
    @Override
    public void setAdapter(LoadRecyclerViewAdapter adapter) {
        super.setAdapter(adapter);
        this.mAdapter = adapter;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    private int findMax(int[] lastPositions) {
        // Starts at Integer.MIN_VALUE so any real position wins; for spans {7, 9, 8} this returns
        // 9.
        int max = Integer.MIN_VALUE;
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    private int findMin(int[] firstPositions) {
        int min = Integer.MAX_VALUE;
        for (int value : firstPositions) {
            // Spans with no visible item report -1 and are skipped; for {-1, 4, 3} this returns 3.
            if (value != -1 && value < min) {
                min = value;
            }
        }
        return min;
    }

    private int lastVisibleItemPosition;
    /**
     * 第一个可见item的位置
     */
    private int mFirstVisibleItem;
    /**
     * 可见item的数量，即屏幕上能够显示的item数量
     */
    private int mVisibleItemCount = 0;
    /**
     * item的总数
     */
    private int mTotalItemCount = 0;

    private int previousTotal = 0;

    @Override
    public void enableLoadmore() {
        // One listener at a time: later calls just reset the flags, and disableLoadmore removes it
        // so the next call builds a new one. While the setDefaultScrollListener listener is
        // installed, no load-more listener is added here.
        if (mOnScrollListener == null) {
            // 重新添加加载更多监听函数
            removeOnScrollListener(mOnScrollListener);
            mOnScrollListener = new OnScrollListener() {

                // 每一次显示新的一项停留的位置
                private int[] lastPositions;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Hiding the footer clears this flag, so scrolling then runs no checks until
                    // it is set again.
                    if (!mIsLoadMoreWidgetEnabled) return;

                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManagerType == null) {
                        // GridLayoutManager is tested before LinearLayoutManager because it
                        // extends it and would otherwise be taken as LINEAR. The type found is
                        // kept for later scrolls.
                        if (layoutManager instanceof GridLayoutManager) {
                            layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
                        } else if (layoutManager instanceof LinearLayoutManager) {
                            layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
                        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                            layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
                        } else {
                            throw new RuntimeException(
                                    "Unsupported LayoutManager used. Valid ones are " +
                                            "LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
                        }
                    }

                    mTotalItemCount = layoutManager.getItemCount();
                    mVisibleItemCount = layoutManager.getChildCount();
                    switch (layoutManagerType) {
                        case LINEAR:
                        case GRID:
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            lastVisibleItemPosition =
                                    linearLayoutManager.findLastVisibleItemPosition();
                            mFirstVisibleItem =
                                    linearLayoutManager.findFirstVisibleItemPosition();
                            break;
                        case STAGGERED_GRID:
                            StaggeredGridLayoutManager staggeredGridLayoutManager =
                                    (StaggeredGridLayoutManager) layoutManager;
                            // Sized once from the span count and then reused for both the last and
                            // the first positions.
                            if (lastPositions == null) {
                                lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                            }
                            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                            lastVisibleItemPosition = LoadMoreRecyclerView.this.findMax(lastPositions);
                            staggeredGridLayoutManager.findFirstVisibleItemPositions(lastPositions);
                            mFirstVisibleItem = LoadMoreRecyclerView.this.findMin(lastPositions);
                            break;
                    }

                    previousTotal = mTotalItemCount;
                    // Loads when the items not yet shown fit within the first visible index: with
                    // 20 items, 6 visible and the first at 14, 20 − 6 = 14 ≤ 14 triggers a load.
                    if (!isLoadingMore && mTotalItemCount - mVisibleItemCount <= mFirstVisibleItem) {


                        // An empty adapter never triggers loading, so an empty list does not ask
                        // for a next page.
                        if (mAdapter.getItemCount() > 0) {
                            onLoadMoreListener.loadMore(mAdapter.getItemCount(), lastVisibleItemPosition);
                            isLoadingMore = true;
                        }
                        previousTotal = mTotalItemCount;
                    }

                }
            };
            addOnScrollListener(mOnScrollListener);
        }
        isLoadingMore = false;
        mIsLoadMoreWidgetEnabled = true;
    }

    @Override
    public void disableLoadmore() {
        // Dropping the listener means the next enableLoadmore builds and adds a fresh one.
        removeOnScrollListener(mOnScrollListener);
        mOnScrollListener = null;
        mIsLoadMoreWidgetEnabled = false;
    }

    @Override
    public void hideLoadMoreView() {
        // Clearing the flag also stops load checks while scrolling, not just the footer row.
        mIsLoadMoreWidgetEnabled = false;
        mAdapter.setIsLoadMoreIsShow(false);
    }

    public void showLoadMoreView() {
        mIsLoadMoreWidgetEnabled = true;
        mAdapter.setIsLoadMoreIsShow(true);
    }

    @Override
    public void completeLoadMore() {
        // Calling enableLoadmore first re-installs the scroll listener if it was removed by
        // disableLoadmore.
        enableLoadmore();
        mIsLoadMoreWidgetEnabled = true;
        isLoadingMore = false;
        if (mAdapter != null) {
            mAdapter.setIsLoadMoreIsShow(true);
        }

    }

    /**
     * 添加默认的滑动监听
     */
    protected void setDefaultScrollListener() {
        // Whatever listener is held, including the load-more one, is removed first, so load-more
        // stops once this runs.
        removeOnScrollListener(mOnScrollListener);
        mOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        addOnScrollListener(mOnScrollListener);
    }


}

/*
 * Contract for a list that triggers paged loading and controls its load-more footer.
 */
package com.oblefen.weather.home.widget.loadmore;

public interface ILoad {
    void enableLoadmore();

    void disableLoadmore();

    void hideLoadMoreView();

    void completeLoadMore();

    void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener);
    void setAdapter(LoadRecyclerViewAdapter adapter);
}

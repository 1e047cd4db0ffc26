/*
 * Declares one no-argument callback method, onLoadMore, for implementers to supply.
 */
package com.oblefen.weather.sdklibrary.view;

/**
 * 加载更多接口
 */

public interface ILoadMoreListener {
    void onLoadMore();
}

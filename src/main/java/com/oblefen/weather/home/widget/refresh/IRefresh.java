/*
 * Contract for a view whose pull-to-refresh can be toggled, completed and listened to.
 */
package com.oblefen.weather.home.widget.refresh;

public interface IRefresh {

    void disableRefreshing();

    void enableRefreshing();

    void isRefreshing(boolean isVisible);

    void completeRefresh();

    void setOnRefreshListener(OnRefreshListener onRefreshListener);
}

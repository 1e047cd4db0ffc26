/*
 * Callback fired when a pull gesture starts a refresh.
 */
package com.oblefen.weather.home.widget.refresh;

public interface OnRefreshListener {
    void onRefresh();
}

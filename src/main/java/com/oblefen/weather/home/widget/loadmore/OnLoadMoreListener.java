/*
 * Called when scrolling nears the end, with item count and last visible position.
 */
package com.oblefen.weather.home.widget.loadmore;

public interface OnLoadMoreListener {

    void loadMore(int itemCount, final int lastVisibleItemPosition);

}

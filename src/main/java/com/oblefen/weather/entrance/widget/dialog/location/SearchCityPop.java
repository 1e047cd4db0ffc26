/*
 * Drop-down PopupWindow under an anchor view that lists city search results for the user to pick.
 * At construction it loads the last searched name and its key from SimpleLocalCache into
 * historyInfo, and setData places that entry first with the history label. Picking a row caches it
 * as the new history unless it equals historyInfo, passes it to the OnSelectListener, and closes
 * the popup. setData rebuilds the list and shows the window if it is not already visible.
 */
package com.oblefen.weather.entrance.widget.dialog.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.oblefen.weather.R;
import com.oblefen.weather.core.cache.sp.SimpleLocalCache;
import com.oblefen.weather.entrance.model.entity.PrefectureInfo;

import java.util.List;

/**
 * 搜索框PopWindow
 */
public class SearchCityPop extends PopupWindow {


    public interface onStateChange {
        void isShowing(boolean show);
    }

    public interface OnSelectListener {
        void onSelect(PrefectureInfo info);
    }

    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private OnSelectListener listener;
    private SearchCityAdapter adapter;
    /**
     * A 250 dp cap in pixels, used once more than five results are passed.
     */
    private int maxHeight;
    private ListView lvContent;
    /**
     * Holds the history read at construction; later picks are cached, but this object is not
     * refreshed.
     */
    private PrefectureInfo historyInfo = new PrefectureInfo();

    public SearchCityPop(Context context, OnSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.maxHeight = dip2px(250);
        if (null == inflater)
            inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.pop_searchcity, null, false);
        setContentView(rootView);
        this.lvContent = rootView.findViewById(R.id.pop_searchCity_lv);
        initView();
    }

    private void initView() {
        this.historyInfo.name = SimpleLocalCache.instance().getCacheSearchHistory();
        this.historyInfo.prefectureKey = SimpleLocalCache.instance().getCachedSearchHistoryPrefectureKey(historyInfo.name);
        adapter = new SearchCityAdapter(this.context, new SearchCityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PrefectureInfo info) {
                if (info != null) {
                    // An entry equal to the loaded history is not written again.
                    if (!info.equals(historyInfo)) {
                        SimpleLocalCache.instance().cacheSearchHistory(info.name);
                        SimpleLocalCache.instance().cacheSearchHistoryPrefectureKey(info.name, info.prefectureKey);
                    }
                    listener.onSelect(info);
                }
                // Dismisses even when info is null, without notifying the listener.
                dismiss();
            }
        });
        this.lvContent.setAdapter(adapter);
        setOutsideTouchable(true);
    }

    public void setData(List<PrefectureInfo> infos, View locationView) {
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Only the passed results are counted, not the history row: six results give the 250 dp
        // height, and five give wrap content.
        if (infos.size() > 5) {
            height = this.maxHeight;
        }
        this.setHeight(height);
        // Width matches the anchor view, so the anchor needs to be laid out already to have a
        // nonzero width.
        this.setWidth(locationView.getWidth());
        LinearLayout.LayoutParams listViewLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height);
        lvContent.setLayoutParams(listViewLp);
        // Both lists are cleared together so types stay aligned with the items.
        adapter.clear();
        adapter.clearTypes();

        // The history row is added only if PrefectureInfo reports it as non-empty; it then takes
        // index 0 with the history label.
        if (this.historyInfo != null && !this.historyInfo.isEmpty()) {
            adapter.add(historyInfo, adapter.type_history);
        }

        adapter.add(infos);
        adapter.notifyDataSetChanged();
        show(locationView);
    }

    private void show(View locationView) {
        if (!isShowing()) {
            // Shows the window only once, so later setData calls just refresh the list already on
            // screen; offsets of 0 place it directly below the anchor's bottom-left corner.
            this.showAsDropDown(locationView, 0, 0);
        }
    }

    @Override
    public void dismiss() {
        // Empties the adapter's list as the window closes.
        adapter.clear();
        super.dismiss();
    }

    private int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().densityDpi / 160.0f;
        // Uses the same densityDpi / 160 rounding as the other views, so 250 dp at 160 dpi is 250
        // px.
        return (int) (dpValue * scale + 0.5f);
    }
}

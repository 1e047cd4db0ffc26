/*
 * Lists PrefectureInfo rows for a search popup and prefixes some names with a label. A second
 * list, types, is kept parallel to the item list by add(data, type), and its value at each
 * position picks the label: current location or last query. Items added through the inherited add
 * methods get no type entry, so rows past the end of types show the bare name. clearTypes has to
 * be called together with clear so the two lists stay aligned.
 */
package com.oblefen.weather.entrance.widget.dialog.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblefen.weather.R;
import com.oblefen.weather.entrance.model.entity.PrefectureInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchCityAdapter extends IBaseAdapter<PrefectureInfo> {

    /**
     * Tag values stored in types; any other value leaves a row's name unprefixed.
     */
    final int type_history = 0x01;
    private final int type_location = 0x03;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private Context context;
    private List<Integer> types = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(PrefectureInfo data);
    }

    SearchCityAdapter(Context context, OnItemClickListener listener) {
        this.listener = listener;
        this.context = context;
    }

    void clearTypes() {
        this.types.clear();
    }

    /**
     * Appends the type and then the item, so both land at the same index when the two lists were
     * the same length.
     */
    void add(PrefectureInfo data, int type) {
        this.types.add(type);
        super.add(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == inflater)
            inflater = LayoutInflater.from(context);
        SearchHolder holder = null;
        // Recycles rows: a new row is inflated and its holder stored in the tag only when no
        // convertView is given.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_pop_search, null, false);
            holder = new SearchHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchHolder) convertView.getTag();
        }
        final PrefectureInfo info = getInfos().get(position);
        holder.initData(info, position);
        // The listener is set on every bind because a recycled row may now show a different item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(info);
            }
        });
        return convertView;
    }

    public class SearchHolder {

        TextView tvName;

        SearchHolder(View convertView) {
            this.tvName = convertView.findViewById(R.id.item_pop_search_tvName);
        }

        void initData(PrefectureInfo info, int position) {
            String name = info.name;
            // Guards positions that have no type entry, such as the search results added after a
            // single history row at position 0.
            if (null != types && types.size() > 0 && position < types.size()) {
                int type = types.get(position);
                switch (type) {
                    case type_location:
                        name = "当前位置：" + info.name;
                        break;
                    case type_history:
                        name = "上次查询：" + info.name;
                        break;
                }
            }
            tvName.setText(name);
        }
    }

}

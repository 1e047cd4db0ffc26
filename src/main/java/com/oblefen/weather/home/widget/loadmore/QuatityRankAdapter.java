/*
 * Lists air-quality rankings as rows showing rank id, city and AQI value, with load-more footer
 * support from its base class. Each row reads its entry from the adapter's list by position. The
 * row whose rank id equals curRank is highlighted, and other rows get white text. setCurRank does
 * not refresh rows, so the caller must notify the adapter after calling it.
 */
package com.oblefen.weather.home.widget.loadmore;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblefen.weather.R;
import com.oblefen.weather.home.model.entity.AirQualityRankEntity;

public class QuatityRankAdapter extends LoadRecyclerViewAdapter<AirQualityRankEntity.AirlistEntity, QuatityRankAdapter.RankHolder> {
    private Context context;
    private LayoutInflater inflater;

    public void setCurRank(int curRank) {
        this.curRank = curRank;
    }

    /**
     * The default -1 matches a rank id only if an entry has rank -1, so normally no row is
     * highlighted.
     */
    private int curRank=-1;
    public QuatityRankAdapter(Context context,OnItemCLickListener onItemCLickListener) {
        super(onItemCLickListener);
        this.context=context;
    }

    @Override
    public QuatityRankAdapter.RankHolder onCreateHolder(ViewGroup viewGroup, int viewType) {
        if (inflater==null) inflater=LayoutInflater.from(context);
        View view=inflater.inflate(R.layout.item_weather_rank,null,false);
        return new RankHolder(view);
    }

    @Override
    public void onBindHolder(QuatityRankAdapter.RankHolder viewHolder, int position) {
        viewHolder.initData(position);
    }

    /**
     * An inner class, so rows can read the adapter's list, context and curRank directly.
     */
    class RankHolder extends RecyclerHolder {
        private TextView tvRank;
        private TextView tvName;
        private TextView tvQuatity;

        public RankHolder(View itemView) {
            super(itemView);
            tvRank=Id(R.id.item_quatity_tvRank);
            tvName=Id(R.id.item_quatity_tvName);
            tvQuatity=Id(R.id.item_quatity_tvQuatity);
        }

        public void initData(int position) {
            AirQualityRankEntity.AirlistEntity aqi = getInfos().get(position);
            // Only the rank text is recolored for the matching row; the name and value keep
            // whatever color the view already has.
            if ((aqi.getRankid()==curRank)){
                tvRank.setTextColor(context.getResources().getColor(R.color.cFFF26C));
            }else {
                tvRank.setTextColor(Color.WHITE);
                tvName.setTextColor(Color.WHITE);
                tvQuatity.setTextColor(Color.WHITE);
            }
            tvRank.setText(String.valueOf(aqi.getRankid()));
            tvName.setText(aqi.getCity());
            tvQuatity.setText(String.valueOf(aqi.getAir_aqi()));
        }
    }
}

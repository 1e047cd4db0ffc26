/*
 * Shows an air-quality screen: six pollutant readings, an AQI gauge, a national rank and a paged
 * list of ranked cities. onContentReady looks up the views, then wires the listeners, then starts
 * the first request through HomeApi. setData fills the header and seeds the adapter with the first
 * batch. Later batches arrive through the load-more listener in getMoreRankCity, which shares the
 * page counter and the LoadView footer with the first request.
 */
package com.oblefen.weather.home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.oblefen.weather.R;
import com.oblefen.weather.basic.activity.BasicActivity;
import com.oblefen.weather.core.advertisement.LocationService;
import com.oblefen.weather.core.network.exception.RequestException;
import com.oblefen.weather.core.network.observer.DefaultCallback;
import com.oblefen.weather.home.model.HomeApi;
import com.oblefen.weather.home.model.entity.AirQualityRankEntity;
import com.oblefen.weather.home.widget.AirQuatity;
import com.oblefen.weather.home.widget.loadmore.IRecyclerAdapter;
import com.oblefen.weather.home.widget.loadmore.LoadMoreRecyclerView;
import com.oblefen.weather.home.widget.loadmore.LoadView;
import com.oblefen.weather.home.widget.loadmore.OnLoadMoreListener;
import com.oblefen.weather.home.widget.loadmore.QuatityRankAdapter;
import com.oblefen.weather.home.widget.scrollablelayoutlib.ScrollableHelper;
import com.oblefen.weather.home.widget.scrollablelayoutlib.ScrollableLayout;

import java.util.List;

public class WeatherQuatityActivity extends BasicActivity {
    AirQuatity quatityView;
    LoadMoreRecyclerView lvRank;
    TextView tvO3;
    TextView tvPM2_5;
    TextView tvPM10;
    TextView tvCO;
    TextView tvNO2;
    TextView tvSO2;
    TextView tvRank;
    TextView tvUpdate;
    ScrollableLayout scroller;
    LinearLayout llHead;

    private LoadView loadView;
    /**
     * The first load-more asks for page 2, because the initial response already supplied a batch
     * to the adapter; the counter moves only after a non-empty page.
     */
    private int page = 2;
    private final HomeApi mHomeApi = new HomeApi();

    private QuatityRankAdapter adapter;

    @Override
    protected void configStatusBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(false).init();
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        // Order matters: initListener measures llHead and uses lvRank, so initView must look them
        // up first, and the fetch comes last so its callbacks find the adapter and footer in
        // place.
        initView();
        initListener();
        initData();
    }

    @Override
    protected int getMLayoutRes() {
        return R.layout.activity_weather_quatity;
    }

    protected void initView() {
        quatityView = findViewById(R.id.quatity_AirQuatity);
        lvRank = findViewById(R.id.quatity_lv);
        tvO3 = findViewById(R.id.quatity_O3);
        tvPM2_5 = findViewById(R.id.quatity_PM2_5);
        tvPM10 = findViewById(R.id.quatity_PM10);
        tvCO = findViewById(R.id.quatity_tvCO);
        tvNO2 = findViewById(R.id.quatity_tvNO2);
        tvSO2 = findViewById(R.id.quatity_SO2);
        tvRank = findViewById(R.id.quatity_tvRank);
        tvUpdate = findViewById(R.id.quatity_tvUpdate);
        scroller = findViewById(R.id.quantity_scroller);
        llHead = findViewById(R.id.quatity_llHead);
        adapter = new QuatityRankAdapter(this, new IRecyclerAdapter.OnItemCLickListener() {
            @Override
            public void onItemClick(int position, View itemview) {

            }
        });
        loadView = new LoadView(this);
        // The LoadView acts as the list footer; both requests switch it to its no-data or
        // no-network state.
        adapter.setLoadMoreView(loadView);

        lvRank.setAdapter(adapter);
        // Enabling lets lvRank call the OnLoadMoreListener set in initListener; it is disabled
        // again once a batch comes back empty.
        lvRank.enableLoadmore();
    }

    protected void initData() {
        getData();
    }

    protected void initListener() {

        // lvRank is given to the scroller as the inner view that scrolls beneath the header.
        scroller.getHelper().setCurrentScrollableContainer(new ScrollableHelper.ScrollableContainer() {
            @Override
            public View getScrollableView() {
                return lvRank;
            }
        });

        lvRank.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore(int currentPage, int allItemCount) {
                getMoreRankCity();
            }
        });

        // A size-0 UNSPECIFIED spec asks llHead for its natural height before layout has run, when
        // getHeight would still be 0.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        llHead.measure(w, h);
        // The header height is passed negated, so a 600px header gives -600.
        scroller.updateMaxY(-llHead.getMeasuredHeight());
    }

    private void getData() {
        // The "areaid" extra wins; without it the area from LocationService is used.
        int areaId = getIntent().getIntExtra("areaid", LocationService.INSTANCE.getAreaId());
        mHomeApi.getAirQualityRank(bindToLifecycle(), new DefaultCallback<AirQualityRankEntity>() {
            @Override
            public void onSuccess(AirQualityRankEntity airRankEntity) {
                // A null body is skipped, leaving every view at its layout default.
                if (airRankEntity != null) {
                    setData(airRankEntity);
                }
            }

            @Override
            public void onFailed(RequestException e) {
                super.onFailed(e);
                loadView.noNetWork();
            }
        }, areaId);
    }

    private void setData(AirQualityRankEntity entity) {
        //设置空气质量
        AirQualityRankEntity.AirinfoEntity airinfo = entity.getAirinfo();
        if (airinfo != null) {
            // TextUtils.isEmpty is true for null and "", so either shows "--".
            tvCO.setText(TextUtils.isEmpty(airinfo.getAir_co())? "--" : airinfo.getAir_co());
            tvNO2.setText(TextUtils.isEmpty(airinfo.getAir_no2())? "--" : airinfo.getAir_no2());
            tvO3.setText(TextUtils.isEmpty(airinfo.getAir_o3())? "--" : airinfo.getAir_o3());
            tvPM2_5.setText(TextUtils.isEmpty(airinfo.getAir_pm25())? "--" : airinfo.getAir_pm25());
            tvPM10.setText(TextUtils.isEmpty(airinfo.getAir_pm10())? "--" : airinfo.getAir_pm10());
            tvSO2.setText(TextUtils.isEmpty(airinfo.getAir_so2())? "--" : airinfo.getAir_so2());
        }
        AirQualityRankEntity.CityinfoEntity cityinfo = entity.getCityinfo();
        if (cityinfo != null) {
            // A rank of 0 drops the 第 part, so the text is just "全国排名"; rank 12 gives "全国排名第12".
            String rank = "全国排名" + (cityinfo.getRankid() != 0? "第" + cityinfo.getRankid() : "");
            adapter.setCurRank(cityinfo.getRankid());
            tvRank.setText(rank);
            quatityView.setCurQuatity(cityinfo.getAqi());
        }
        String update = "更新于" + entity.getNowtime();
        tvUpdate.setText(update);

        // A missing or empty first list ends paging at once: the footer shows no data and
        // load-more is disabled, so getMoreRankCity never runs.
        if (entity.getAirlist() != null && !entity.getAirlist().isEmpty()) {
            adapter.add(entity.getAirlist());
            adapter.notifyDataSetChanged();
        }else{
            loadView.noData();
            lvRank.disableLoadmore();
        }
    }

    private void getMoreRankCity() {
        mHomeApi.getAirQualityRankPage(bindToLifecycle(), new DefaultCallback<List<AirQualityRankEntity.AirlistEntity>>() {
            @Override
            public void onSuccess(List<AirQualityRankEntity.AirlistEntity> airlistEntities) {
                // page advances only after a non-empty batch. An empty batch is the end of the list,
                // so load-more is turned off.
                if(airlistEntities == null || airlistEntities.isEmpty()) { loadView.noData(); lvRank.disableLoadmore(); return; }
                page++;
                adapter.addAll(airlistEntities);
                adapter.notifyDataSetChanged();
                // Marks this load as finished so lvRank can ask for the next page.
                lvRank.completeLoadMore();
            }

            @Override
            public void onFailed(RequestException e) {
                super.onFailed(e);
                // page is left unchanged, so a later request asks for the same page again.
                loadView.noNetWork();
            }
        }, page);
    }


}

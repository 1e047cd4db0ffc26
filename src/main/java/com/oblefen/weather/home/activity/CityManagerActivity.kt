/*
 * Shows the user's chosen cities and lets them pick, add or delete one. Each time the screen
 * resumes, logged-in users get the list from the server, merged behind the cached location city
 * and written back to the local cache. Other users, and logged-in users whose request fails, get
 * the cached list. Deleting a city calls the server first when logged in, then updates both the
 * adapter and the cache. Tapping a row returns its position to the caller.
 */
package com.oblefen.weather.home.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.TitleBarActivity
import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.core.network.exception.RequestException
import com.oblefen.weather.core.network.observer.DefaultCallback
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.entrance.activity.HotCityActivity
import com.oblefen.weather.entrance.model.entity.HotCityResponse
import com.oblefen.weather.home.model.HomeApi
import kotlinx.android.synthetic.main.activity_city_manager.*

class CityManagerActivity : TitleBarActivity(), BaseQuickAdapter.OnItemChildClickListener {
    companion object{
        const val REQUEST_CODE = 101

        /**
         * Extra key under which the tapped row's adapter position is returned in the result
         * intent.
         */
        const val SELECTED_CITY_POSITION = "selectedCity"
    }

    override val mLayoutRes = R.layout.activity_city_manager

    // Built lazily from the cached list on its first use in configCityContainer. This activity is
    // the child-click listener for both the row and its delete button.
    private val mCityAdapter by lazy {
        val cachedChooseCitys = SimpleLocalCache.instance().cachedChooseCitys
        AddCityAdapter(cachedChooseCitys).apply {
            setOnItemChildClickListener(this@CityManagerActivity)
        }
    }

    private val mHomeApi: HomeApi by lazy {
        HomeApi()
    }

    override fun onContentReady(savedInstanceState: Bundle?) {
        super.onContentReady(savedInstanceState)
        initViewData()
        configCityContainer()
    }

    /**
     * 覆写基类的配置方法，设置状态栏文字颜色，并为标题栏顶部增加内边距
     */
    override fun configStatusBar(){
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarDarkFont(false)   //设置状态栏文字颜色为白色
            .init()
        //标题栏顶部增加内边距，为状态栏留出空间
        ll_title_bar.setPadding(ll_title_bar.paddingLeft,ll_title_bar.paddingTop+resources.getDimensionPixelSize(R.dimen.dp_20),
            ll_title_bar.paddingRight,ll_title_bar.paddingBottom)
    }

    // Reloading here picks up cities added on HotCityActivity once the user comes back.
    override fun onResume() {
        super.onResume()
        loadCityData()
    }

    private fun initViewData() {
        setTitleBarTitle(R.string.city_manager)
        setTitleBarRightDrawable(R.mipmap.ic_add_city)
    }

    private fun configCityContainer() {
        rv_city_info.layoutManager = LinearLayoutManager(this)
        mCityAdapter.bindToRecyclerView(rv_city_info)
    }

    private fun loadCityData() {
        // If the server returns null or empty data, the adapter keeps whatever it already shows.
        if(SimpleLocalCache.instance().isUserLogin)
            mHomeApi.getUserCitys(bindToLifecycle(), object : ResponseCallback<BasicResponse<List<HotCityResponse.CityEntity>>>{
                override fun onSuccess(response: BasicResponse<List<HotCityResponse.CityEntity>>?) {
                    response?.let {
                        val serverCitys = it.data
                        if(!serverCitys.isNullOrEmpty())
                            bindServeCitys(serverCitys.toMutableList())
                    }
                }

                override fun onFailed(ex: RequestException) {
                    mCityAdapter.setNewData(SimpleLocalCache.instance().cachedChooseCitys)
                }
            })
        else
            mCityAdapter.setNewData(SimpleLocalCache.instance().cachedChooseCitys)
    }

    // The first cached entry is treated as the location city and stays on top. Its duplicate is
    // removed from the server list, and the cache becomes that city plus the server list. Example:
    // cache [A, B] and server [C, A] give [A, C], so B is dropped. If the cache is null or empty,
    // the server list is not used.
    private fun bindServeCitys(serverCitys: MutableList<HotCityResponse.CityEntity>) {
        val cachedChooseCitys = SimpleLocalCache.instance().cachedChooseCitys
        if(cachedChooseCitys!= null && cachedChooseCitys.size>0){
            val locationCity = cachedChooseCitys[0]
            for (index in serverCitys.indices) {
                if(serverCitys[index].areaid == locationCity.areaid){
                    // Breaking right after removeAt removes only the first match and stops
                    // iterating over the shortened list.
                    serverCitys.removeAt(index)
                    break
                }
            }
            cachedChooseCitys.clear()
            cachedChooseCitys.add(locationCity)
            cachedChooseCitys.addAll(serverCitys)
            SimpleLocalCache.instance().cacheChooseCitys(cachedChooseCitys)
        }
        mCityAdapter.setNewData(cachedChooseCitys)
    }

    override fun onTitleBarRightClick(){
        // The limit of 10 counts every row, including the location row.
        if(mCityAdapter.data.size<10){
            val bundle = Bundle()
            // Opens the hot-city picker with NEED_REQUEST_LOCATION set to false.
            bundle.putBoolean(HotCityActivity.NEED_REQUEST_LOCATION,false)
            startActivity(HotCityActivity::class.java,bundle)
        }else
            toast(R.string.tips_limit_add_city)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when(view.id){
            R.id.ll_item ->{
                val intent = Intent()
                intent.putExtra(SELECTED_CITY_POSITION,position)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }

            R.id.tv_delete ->{
                val entity = adapter.getItem(position) as HotCityResponse.CityEntity
                // The location row can't be deleted; convert also disables its swipe.
                if(entity.isLocationData)
                    return
                if(SimpleLocalCache.instance().isUserLogin)
                mHomeApi.deleteUserCity(bindToLifecycle(), object : DefaultCallback<String>(this){
                    override fun onSuccess(response: String?) {
                        // The entity is looked up again instead of using position, because the
                        // list may have changed while the request ran. Nothing is removed if it is
                        // gone.
                        adapter.data.indexOf(entity).let { if (it >= 0) adapter.remove(it) }
                        removeCityInLocalCache(entity)
                    }
                }, entity.id)
                else {
                    adapter.remove(position)
                    removeCityInLocalCache(entity)
                }
            }
        }
    }

    // Matches by areaid, removes the first matching cached city and persists the list. Returning
    // right after remove stops the for-each loop from going on over the changed list.
    private fun removeCityInLocalCache(target: HotCityResponse.CityEntity) {
        val cachedChooseCitys = SimpleLocalCache.instance().cachedChooseCitys
        cachedChooseCitys?.let {
            for(city in cachedChooseCitys){
                if(city.areaid == target.areaid){
                    cachedChooseCitys.remove(city)
                    SimpleLocalCache.instance().cacheChooseCitys(cachedChooseCitys)
                    return
                }
            }
        }
    }

    /**
     * 城市管理列表的适配器
     */
    class AddCityAdapter(citys: MutableList<HotCityResponse.CityEntity>):
            BaseQuickAdapter<HotCityResponse.CityEntity, BaseViewHolder>(R.layout.item_add_city, citys){

        /**
         * Both branches set the icon, padding, visibility and swipe state. Rows are recycled, so a
         * location row's settings would otherwise carry over to a normal city.
         */
        override fun convert(helper: BaseViewHolder, item: HotCityResponse.CityEntity) {
            if(item.isLocationData){
                (helper.itemView as SwipeMenuLayout).isSwipeEnable = false
                helper.setImageResource(R.id.iv_icon,R.mipmap.ic_hot_city_location)
                helper.getView<ImageView>(R.id.iv_icon)?.setPadding(0,0,mContext.resources.getDimensionPixelSize(R.dimen.dp_13),0)
                helper.setVisible(R.id.iv_icon,true)
            }
            else{
                helper.setImageDrawable(R.id.iv_icon,null)
                helper.getView<ImageView>(R.id.iv_icon)?.setPadding(0,0,0,0)
                helper.setVisible(R.id.iv_icon,false)
                (helper.itemView as SwipeMenuLayout).isSwipeEnable = true
            }

            // Uses the district name when it is non-empty, and otherwise the city name.
            helper.setText(R.id.tv_name, if(TextUtils.isEmpty(item.district)) item.city else item.district)
            helper.setText(R.id.tv_temperature, item.temperature)
            // Registering these child views routes their clicks to onItemChildClick.
            helper.addOnClickListener(R.id.ll_item)
            helper.addOnClickListener(R.id.tv_delete)
        }
    }

}

/*
 * Drives the personal-center screen: it fills in login state and a masked phone number from the
 * local cache, wires row clicks to other screens and analytics events, and shows a banner ad. When
 * the content is ready, it binds the click handlers and starts a version check. That check caches
 * or clears the server's upgrade entity, then may reveal the new-version marker. It also asks the
 * server whether the banner slot should show an ad. When the ad network is allowed, loadExpressAd
 * requests one express banner, bindAdListener attaches its listeners, and the rendered view
 * replaces the container's children. User info is re-read from the cache on every resume, and the
 * held ad is destroyed with the fragment.
 */
package com.oblefen.weather.home.fragment

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.PersonalizationPrompt
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.makeramen.roundedimageview.RoundedImageView
import com.umeng.analytics.MobclickAgent
import com.oblefen.weather.BuildConfig
import com.oblefen.weather.R
import com.oblefen.weather.ad.DislikeDialog
import com.oblefen.weather.ad.TTAdManagerHolder
import com.oblefen.weather.basic.activity.BasicActivity
import com.oblefen.weather.basic.fragment.BasicFragment
import com.oblefen.weather.basic.widget.dialog.UpdateAppDialog
import com.oblefen.weather.core.WeatherApp
import com.oblefen.weather.core.advertisement.LocationService
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.core.config.AdIdEnum
import com.oblefen.weather.core.config.FilePathConfig
import com.oblefen.weather.core.helper.UpdateService
import com.oblefen.weather.core.helper.imageloader.ImageLoader
import com.oblefen.weather.core.helper.rxjava.OnNextObserver
import com.oblefen.weather.core.network.exception.RequestException
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.core.record.NNLogger
import com.oblefen.weather.entrance.model.EntranceApi
import com.oblefen.weather.entrance.model.entity.AdvertisementResponse
import com.oblefen.weather.entrance.model.entity.CheckVersionEntity
import com.oblefen.weather.mine.activity.AboutUsActivity
import com.oblefen.weather.mine.activity.FeedbackActivity
import com.oblefen.weather.mine.activity.LoginWithAccount
import com.oblefen.weather.mine.activity.MessagActivity
import com.oblefen.weather.mine.activity.UserInformationActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

/**
 * Every view lookup below goes through requireView, so these methods run only after the content
 * view from getMLayoutRes exists.
 */
class MineFragment : BasicFragment() {
    private val mLayoutRes: Int =
        R.layout.fragment_mine

    /**
     * Read once when the fragment is constructed. initViewData uses this snapshot, while
     * refreshUserInfo overwrites it from the cache on each resume.
     */
    private var mIsLogin = SimpleLocalCache.instance().isUserLogin()

    /**
     * Created on first access in loadExpressAd. If the ad manager throws, the failure is logged
     * and the value stays null.
     */
    private val mTTAdNative: TTAdNative? by lazy {
        try {
            TTAdManagerHolder.get().createAdNative(activity)
        } catch (e: Exception) {
            NNLogger.d("", "TTAd createAdNative failed!!")
            null
        }
    }
    /**
     * Read lazily from the application object, and the cast requires that object to be a
     * WeatherApp. loadExpressAd compares it to a channel name to drop download-type ads.
     */
    private val channel: String? by lazy { (context?.applicationContext as WeatherApp).channel }

    override fun getMLayoutRes(): Int {
        return mLayoutRes
    }

    /**
     * Binds all click handlers first, then starts the version check and the banner request, whose
     * responses update views later. The banner is requested with 100 dp converted to pixels as its
     * height.
     */
    override fun onContentReady(savedInstanceState: Bundle?) {
        initViewData()
        observeUserLogin()//头像，昵称，登录状态信息
        observeWeatherSubscribe()//天气订阅
        observeFeedback()//意见反馈
        observeMsg()//消息通知
        observeCheckVersion()//版本检查
        checkVersion()
        observeAboutUs()//关于我们
        // 轮播
        loadBrandAdv(AdIdEnum.MINEBANNER, SizeUtils.dp2px(100F))
    }

    /**
     * Writes the logged-out labels only when the construction-time snapshot says logged out;
     * onResume's refreshUserInfo later rewrites the same views from fresh cache state. The version
     * label is a fixed string rather than BuildConfig.VERSION_NAME.
     */
    private fun initViewData() {
        if (!mIsLogin) {
            (requireView().findViewById<TextView>(R.id.tv_login_state)).setText(R.string.un_login)
            (requireView().findViewById<TextView>(R.id.tv_user_phon)).text =
                "登录后可享受更多功能"
        }
        (requireView().findViewById<TextView>(R.id.tv_current_version)).text = "2.5.8"
    }

    /**
     * Shows the marker only when the cached entity has is_upgrade equal to 1. It never hides the
     * marker, so once shown it stays visible even if the cache is later cleared.
     */
    fun refreshUpdateTag() {
        val cachedCheckVersion = SimpleLocalCache.instance().cachedCheckVersion
        if (cachedCheckVersion?.is_upgrade == 1) {
            requireView().findViewById<ImageView>(R.id.iv_version_new)?.visibility = View.VISIBLE
        }
    }

    // Keeps the server's version only when it is newer than this build, then shows the tag.
    private fun checkVersion() {
        // The request is bound to the fragment lifecycle. On failure, nothing changes: any
        // previously cached entity and the marker stay as they were.
        EntranceApi().checkVersion(bindToLifecycle(), object : ResponseCallback<CheckVersionEntity> {
            override fun onSuccess(response: CheckVersionEntity?) {
                // Whether the entity is kept depends only on needUpdate for the two version
                // strings. A null response or a false result clears the cache, so askUpdate will
                // then find nothing to offer.
                if (response != null && UpdateService.needUpdate(BuildConfig.VERSION_NAME, response.version_num))
                    SimpleLocalCache.instance().cacheCheckVersionEntity(response)
                else SimpleLocalCache.instance().clearCachedCheckVersion()
                // Runs on both branches, but it reads from the cache, so only a kept entity with
                // is_upgrade 1 shows the marker.
                refreshUpdateTag()
            }

            override fun onFailed(ex: RequestException) {}
        })
    }

    /**
     * Asks the server, using the current area id and the slot's server id, whether this slot may
     * show an ad. Only when allowed does it pass the slot's ad-network id, the screen width and
     * viewHeight to loadExpressAd.
     */
    private fun loadBrandAdv(adKey: AdIdEnum, viewHeight: Int) {
        NNLogger.i("areaid:" + LocationService.areaId)
        EntranceApi().getAdvertisement(
            LocationService.areaId,
            adKey.serverId.toString(),
            bindToLifecycle(),
            object : ResponseCallback<AdvertisementResponse> {
                override fun onSuccess(response: AdvertisementResponse?) {
                    response?.run {
                        status?.run {
                            //接口控制关闭
                            if (this.status == 2 && this.union_status == 2) return@run
                            if (this.union_status == 1) {
                                loadExpressAd(
                                    adKey.ttId,
                                    ScreenUtils.getScreenWidth(),
                                    viewHeight
                                )
                                return@run
                            }
                        }
                    }
                    // Reached on every path, including after loadExpressAd, because the labeled
                    // returns above leave only the inner run. onFailed has an empty body, so this
                    // call has no effect.
                    onFailed(RequestException(""))
                }

                override fun onFailed(ex: RequestException) {
                }
            })
    }

    /**
     * Both the avatar and the login label re-check the cache at click time instead of trusting
     * mIsLogin. They open the user-information screen when logged in and the login screen
     * otherwise.
     */
    private fun observeUserLogin() {
        (requireView().findViewById<RoundedImageView>(R.id.iv_user_head)).setOnClickListener {
            if (SimpleLocalCache.instance().isUserLogin())
                startActivity(UserInformationActivity::class.java)
            else
                startActivity(LoginWithAccount::class.java)
        }
        (requireView().findViewById<TextView>(R.id.tv_login_state)).setOnClickListener {
            if (SimpleLocalCache.instance().isUserLogin()) {
                startActivity(UserInformationActivity::class.java)
            } else {
                startActivity(LoginWithAccount::class.java)
            }
        }
    }

    private fun observeWeatherSubscribe() {
        requireView().findViewById<LinearLayout>(R.id.ll_weather_subscribe).setOnClickListener {
            // Only records an analytics event; no screen is opened from this row.
            MobclickAgent.onEvent(context, "PersonalCenter_Click", "天气订阅")
        }
    }

    private fun observeFeedback() {

        requireView().findViewById<ImageView>(R.id.ll_feedback).setOnClickListener {
            // Opens feedback without a login check, unlike the message icon below.
            startActivity(FeedbackActivity::class.java)
            MobclickAgent.onEvent(context, "PersonalCenter_Click", "意见反馈")
        }
    }

    private fun observeMsg() {
        requireView().findViewById<ImageView>(R.id.iv_msg).setOnClickListener {
            // The message screen requires login, checked against the cache at the moment of the
            // click.
            if (SimpleLocalCache.instance().isUserLogin())
                startActivity(MessagActivity::class.java)
            else
                startActivity(LoginWithAccount::class.java)
        }
    }

    private fun observeCheckVersion() {
        requireView().findViewById<TextView>(R.id.ll_check_version).setOnClickListener {
            // Shows a progress dialog at once, then after 500 ms on the main thread dismisses it
            // and branches. The delayed emission is bound to the fragment lifecycle.
            Observable.just(ProgressDialog.show(context, "", getString(R.string.checking)))
                .compose(bindToLifecycle<ProgressDialog>())
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : OnNextObserver<ProgressDialog>() {
                    override fun onNext(dialog: ProgressDialog) {
                        dialog.dismiss()
                        // No new request is made here. A visible marker, set earlier by
                        // refreshUpdateTag, stands for a cached upgrade entity; otherwise the
                        // latest-version toast appears.
                        if (requireView().findViewById<ImageView>(R.id.iv_version_new).visibility == View.VISIBLE) {
                            askUpdate()
                        } else {
                             toast(R.string.tips_really_lasted_version)
                        }
                    }
                })
            MobclickAgent.onEvent(context, "PersonalCenter_Click", "检查版本")
        }
    }

    /**
     * Shows the update dialog only when a cached entity exists with a non-empty package address,
     * and does nothing otherwise. The title is formatted with version_num, and the host activity
     * must be a BasicActivity for the cast.
     */
    internal fun askUpdate() {
        activity?.run {
            val checkVersionEntity = SimpleLocalCache.instance().cachedCheckVersion
            if (null != checkVersionEntity && !TextUtils.isEmpty(checkVersionEntity.pack_add)) {
                UpdateAppDialog(
                    this as BasicActivity,
                    getString(
                        R.string.tips_update_app_title,
                        checkVersionEntity.version_num
                    ),
                    checkVersionEntity.message, View.OnClickListener {
                        // Inside the listener, this is the host activity from activity?.run. The
                        // package address is downloaded to the APK path for the fragment's
                        // context.
                        UpdateService.startUpdateApkTask(
                            this,
                            checkVersionEntity.pack_add,
                            FilePathConfig.getApkDownloadPath(context)
                        )
                        MobclickAgent.onEvent(
                            context,
                            "PersonalCenter_CheckForUpdates_ClickUpgrade"
                        )
                    }
                ).apply {
                    // The dialog can be dismissed by the back key or by touching outside it;
                    // dismissing starts no download.
                    setCanceledOnTouchOutside(true)
                    setCancelable(true)
                    show()
                }
            }
        }
    }

    private fun observeAboutUs() {
        (requireView().findViewById<TextView>(R.id.ll_about_us)).setOnClickListener {
            startActivity(AboutUsActivity::class.java)
            MobclickAgent.onEvent(context, "PersonalCenter_Click", "关于我们")
        }
    }

    private fun observeScoreForUs() {
        (requireView().findViewById<LinearLayout>(R.id.ll_score_for_us)).setOnClickListener {
            try {
                // The store listing uses a fixed package id. If no app handles the market URI, the
                // thrown exception is caught and a failure toast is shown.
                val uri = Uri.parse("market://details?id=" + "com.oblefen.weather")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                toast("评分失败")
            }

            MobclickAgent.onEvent(context, "PersonalCenter_Click", "为我评分")
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a login or logout made in another screen shows when this
        // fragment returns.
        refreshUserInfo()
    }

    /**
     * Logged in with a cached user, the label shows the nickname, or the numeric id when the
     * nickname is empty. Logged in with no cached user, the views stay as they are. Logged out,
     * the avatar, label and hint are all reset.
     */
    private fun refreshUserInfo() {
        mIsLogin = SimpleLocalCache.instance().isUserLogin()
        if (mIsLogin) {
            val cachedUser = SimpleLocalCache.instance().cachedUser
            if (cachedUser != null) {
                if (!TextUtils.isEmpty(cachedUser.user_nickname)) {
                    (requireView().findViewById<TextView>(R.id.tv_login_state)).text =
                        cachedUser.user_nickname
                } else {
                    (requireView().findViewById<TextView>(R.id.tv_login_state)).text =
                        cachedUser.id.toString()
                }

                // Masks all but the first 3 and last 4 characters, so 12345678901 becomes
                // 123****8901. The substring bounds need a mobile of at least 4 characters.
                if (null != cachedUser.mobile) {
                    (requireView().findViewById<TextView>(R.id.tv_user_phon)).text =
                        cachedUser.mobile!!.substring(0, 3) + "****" +
                                cachedUser.mobile!!.substring(cachedUser.mobile!!.length - 4, cachedUser.mobile!!.length)
                }
                // An empty or null avatar falls back to the default head image; otherwise the URL
                // is loaded as a circle.
                if (!TextUtils.isEmpty(cachedUser.avatar))
                    ImageLoader.loadCircleImgToView(
                        cachedUser.avatar!!,
                        (requireView().findViewById<RoundedImageView>(R.id.iv_user_head)),
                        true
                    )
                else
                    (requireView().findViewById<RoundedImageView>(R.id.iv_user_head)).setImageResource(
                        R.mipmap.touxiang
                    )
            }
        } else {
            (requireView().findViewById<RoundedImageView>(R.id.iv_user_head)).setImageResource(R.mipmap.touxiang)
            (requireView().findViewById<TextView>(R.id.tv_login_state)).text =
                getString(R.string.un_login)
            (requireView().findViewById<TextView>(R.id.tv_user_phon)).text =
                "登录后可享受更多功能"
        }
    }
    /**
     * The single loaded banner, held so onDestroy can release it. Each successful load overwrites
     * it.
     */
    private var mTTAd: TTNativeExpressAd? = null
    //记录广告开始渲染的时间
    private var startTime: Long = 0
    /**
     * Flips to true on the first download-progress callback and is never reset.
     */
    private var mHasShowDownloadActive = false

    /**
     * Clears the container before requesting, so a failed or empty load leaves no stale ad. Asks
     * for one banner with images sized to screen width by 30 dp and an express size of
     * expressViewWidth by 0.
     */
    private fun loadExpressAd(codeId: String, expressViewWidth: Int, expressViewHeight: Int) {
        requireView().findViewById<FrameLayout>(R.id.banner_container).removeAllViews()
        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setAdCount(1)
            .setImageAcceptedSize(ScreenUtils.getScreenWidth(), SizeUtils.dp2px(30F))
            .setExpressViewAcceptedSize(expressViewWidth.toFloat(), 0f)
            .build()
        mTTAdNative!!.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String?) {
                // Uses the nullable view, so an error arriving after the view is destroyed does
                // nothing.
                view?.findViewById<FrameLayout>(R.id.banner_container)?.removeAllViews()
            }
            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                // A null list throws here. An empty list returns with the container already
                // cleared at the top of loadExpressAd, and so does a load after the view is gone.
                if (ads!!.size == 0 || view == null) {
                    return
                }
                // Only the first ad is used, matching the ad count of 1 in the slot.
                mTTAd = ads[0]
                if (mTTAd != null) {
                    // On this channel, download-type ads are dropped and the container is emptied
                    // instead of rendering.
                    if (mTTAd!!.interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD && channel == "HUAWEI") {
                        requireView().findViewById<FrameLayout>(R.id.banner_container).removeAllViews()
                        return
                    }
                    // The carousel interval is 30,000 ms. Listeners are bound before render() so
                    // its result reaches onRenderSuccess or onRenderFail, and startTime marks the
                    // start for the logged durations.
                    mTTAd!!.setSlideIntervalTime(30 * 1000)
                    bindAdListener(mTTAd!!)
                    startTime = System.currentTimeMillis()
                    if (mTTAd != null)
                        mTTAd!!.render()
                }
            }
        })
    }

    /**
     * Attaches the render listener, then dislike handling. For download-type ads only, it also
     * attaches a download listener.
     */
    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View?, type: Int) {}

            override fun onAdShow(view: View?, type: Int) {}

            override fun onRenderFail(view: View?, msg: String?, code: Int) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime))
            }

            // Logs the elapsed milliseconds since startTime. It drops the result if the fragment's
            // view is gone; otherwise the rendered ad view replaces whatever the container holds.
            override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - startTime))
                val container: FrameLayout =
                    this@MineFragment.view?.findViewById<FrameLayout>(R.id.banner_container) ?: return
                container.removeAllViews()
                container.addView(view)
            }
        })
        val container: FrameLayout =
            requireView().findViewById<FrameLayout>(R.id.banner_container)
        // Passes customStyle false, so bindDislike takes the SDK callback path.
        bindDislike(ad, false, container)
        if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return
        }
        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {}
            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true
                }
            }

            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {}
            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {}
            override fun onInstalled(fileName: String, appName: String) {}
            override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {}
        })
    }

    /**
     * With customStyle, it attaches a DislikeDialog built from the ad's filter words, or nothing
     * when there are none. Otherwise it registers the SDK dislike callback on the host activity.
     * On either path, picking a reason empties the container and removes the ad.
     */
    private fun bindDislike(ad: TTNativeExpressAd, customStyle: Boolean, containerLayout: ViewGroup) {
        if (customStyle) {
            val dislikeInfo = ad.dislikeInfo
            if (dislikeInfo == null || dislikeInfo.filterWords == null || dislikeInfo.filterWords.isEmpty()) {
                return
            }

            // context!! requires the fragment to be attached when this path runs.
            val dislikeDialog = DislikeDialog(this.context!!, dislikeInfo)
            dislikeDialog.setOnDislikeItemClick(object : DislikeDialog.OnDislikeItemClick {
                override fun onItemClick(filterWord: FilterWord) { //用户选择不喜欢原因后，移除广告展示
                    containerLayout.removeAllViews()
                }
            })
            dislikeDialog.setOnPersonalizationPromptClick(object : DislikeDialog.OnPersonalizationPromptClick {
                override fun onClick(personalizationPrompt: PersonalizationPrompt) {}
            })
            ad.setDislikeDialog(dislikeDialog)
            return
        }
        ad.setDislikeCallback(activity, object : TTAdDislike.DislikeInteractionCallback {
            override fun onSelected(position: Int, value: String) { //用户选择不喜欢原因后，移除广告展示
                containerLayout.removeAllViews()
            }

            override fun onShow() {}
            override fun onCancel() {}
            override fun onRefuse() {}
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the most recently loaded ad is released, since mTTAd holds one at a time.
        if (mTTAd != null) {
            mTTAd!!.destroy()
        }
    }

}

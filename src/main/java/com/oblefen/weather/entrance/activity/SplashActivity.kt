/*
 * Runs the app's launch screen. On first launch it shows a user agreement dialog, then asks for
 * runtime permissions, waits one second and asks the server which opening ad to show: its own
 * brand image, a union SDK splash ad, or none. Every ad path, the skip text, and each SDK skip,
 * timeout, error or dismiss callback ends in startToNextActivity. That method picks the next
 * screen from the cached city list and finishes this one. In parallel, loadNews fetches the
 * article server address into a static field, and mTvskip must be assigned in onContentReady
 * before any ad callback uses it.
 */
package com.oblefen.weather.entrance.activity

import android.Manifest
import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.DeviceUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.gyf.immersionbar.ImmersionBar
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.oblefen.weather.MainActivity2
import com.oblefen.weather.R
import com.oblefen.weather.ad.TTAdManagerHolder
import com.oblefen.weather.basic.activity.BasicActivity
import com.oblefen.weather.core.advertisement.LocationService
import com.oblefen.weather.core.cache.sp.SimpleLocalCache
import com.oblefen.weather.core.config.AdIdEnum
import com.oblefen.weather.core.helper.imageloader.ImageLoader
import com.oblefen.weather.core.helper.rxjava.OnNextObserver
import com.oblefen.weather.core.network.exception.RequestException
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.core.record.NNLogger
import com.oblefen.weather.entrance.model.EntranceApi
import com.oblefen.weather.entrance.model.entity.AdvertisementResponse
import com.oblefen.weather.home.model.HomeApi
import com.oblefen.weather.home.model.entity.NewsLinkEntity
import com.oblefen.weather.mine.activity.ProtocolDetailActivity
import com.oblefen.weather.ui.weather.view.DialogUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 应用开机启动页面
 */
class SplashActivity : BasicActivity(), SplashADListener, TTSplashAd.AdInteractionListener {

    /**
     * 日志标记
     */
    private val mTag = "SplashActivity"

    /**
     * 跳过文本
     */
    private lateinit var mTvskip: TextView

    /**
     * 权限请求流
     */
    private var mPermissionsDisposable: Disposable? = null

    /**
     * 布局资源ID
     */
    override val mLayoutRes = R.layout.activity_splash



    /**
     * Turning off fitsSystemWindows lets the splash layout draw under the status bar instead of
     * being padded below it.
     */
    override fun configStatusBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .init()
    }

    /**
     * The agreement flag decides the first step. If it was accepted earlier, permissions are
     * requested at once; otherwise only the dialog's OK button leads there. loadNews and the skip
     * listener are set up in both cases, even while the dialog is still open.
     */
    override fun onContentReady(savedInstanceState: Bundle?) {
        if (SimpleLocalCache.instance().isReadUserProtocol()) requestPermissions()
        else askReadUserProtocol()
        loadNews()// 加载网络文章需要的服务器地址
        // mTvskip is lateinit and is read by onADPresent and onADTick, so it has to be assigned
        // here before any ad can report.
        mTvskip = findViewById(R.id.activity_splash_skip_view)
        mTvskip.setOnClickListener {
            startToNextActivity()
        }
    }

    //标记是否无广告直接进入主界面
    var adFinish = false

    /**
     * When adFinish is true, coming back to the foreground goes straight to the next screen
     * instead of waiting for an ad callback.
     */
    override fun onResume() {
        super.onResume()
        if (adFinish) {
            startToNextActivity()
        }
    }

    /**
     * 询问用户是否阅读隐私政策
     */
    private fun askReadUserProtocol() {
        try {
            var view = View.inflate(this, R.layout.dialog_splash, null)
            var dialog = DialogUtils.showDialog(this, view, Gravity.CENTER)
            var tvMessage = view.findViewById<TextView>(R.id.tv_message)
            tvMessage.setText(getUserProtocolSpannablelString())
            view.findViewById<TextView>(R.id.tv_message).movementMethod = LinkMovementMethod.getInstance()
            // Cancel closes the splash without recording anything, so the dialog appears again on
            // the next launch.
            view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                dialog.dismiss()
                finish()
            }
            // OK stores the acceptance so later launches skip this dialog, then continues to the
            // permission request.
            view.findViewById<TextView>(R.id.tv_ok).setOnClickListener {
                dialog.dismiss()
                SimpleLocalCache.instance().cacheReadedUserProtocol()
                requestPermissions()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * 获取用户协议富文本内容
     */
    private fun getUserProtocolSpannablelString(): SpannableString {
        // Both titles are inserted into the formatted tip and then searched for again, so each
        // span covers exactly the inserted title. For example, a title of length 6 found at index
        // 10 gets spans over 10 until 16. Both titles must appear in the result, because indexOf
        // returns -1 otherwise and setSpan rejects negative positions.
        val userProtocol = getString(R.string.user_protocol)
        val privacyPolicy = getString(R.string.privacy_policy)
        var userProtocolSpan = object : ClickableSpan() {
            override fun onClick(v: View) {
                ProtocolDetailActivity.openUserProtocol(this@SplashActivity)
            }

            // super is not called, so the span neither underlines nor recolours the text. Only the
            // bold StyleSpan marks the link.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false//去掉下划线
            }
        }
        var privacySpan = object : ClickableSpan() {
            override fun onClick(v: View) {
                ProtocolDetailActivity.openPrivacyPolicyProtocol(this@SplashActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false//去掉下划线
            }
        }
        val spannableString = SpannableString(getString(R.string.tips_read_user_protocol_on_first,userProtocol,privacyPolicy))
        var index = spannableString.indexOf(userProtocol)
        var index2 = spannableString.indexOf(privacyPolicy)
        // 设置内容点击响应事件
        spannableString!!.setSpan(userProtocolSpan, index, index + userProtocol.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        // 文字加粗
        spannableString!!.setSpan(StyleSpan(Typeface.BOLD), index, index + userProtocol.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString!!.setSpan(privacySpan, index2, index2 + privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        // 文字加粗
        spannableString!!.setSpan(StyleSpan(Typeface.BOLD), index2, index2 + privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        return spannableString
    }

    /**
     * 请求应用权限
     */
    private fun requestPermissions() {
        // Below API 23, permissions are granted at install time, so the flow moves on without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RxPermissions.request emits a single combined boolean that is true only if every
            // listed permission is granted. One denial is enough to show the settings dialog. The
            // disposable is kept so onDestroy can stop it.
            mPermissionsDisposable = RxPermissions(this).request(
                    "android.permission.READ_PHONE_STATE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_WIFI_STATE",
                    "android.permission.CHANGE_WIFI_STATE"
            ).subscribe { granted ->
                if (!granted) {
                    showExitPP()
                } else {
                    nextTodo()
                }
            }
        } else {
            nextTodo()
        }
    }

    /**
     *  弹框提示用户给与权限
     */
    private fun showExitPP() {
        // The dialog cannot be cancelled, so the user must choose. Settings returns through
        // onActivityResult, which asks again. Continue goes on with whatever was granted.
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setIcon(R.mipmap.ic_launcher)
                .setMessage("应用缺少必要的权限！请在设置中点击\"权限\"，打开所需要的权限。")
                .setPositiveButton("去设置") { di, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + packageName)
                    startActivityForResult(intent, REQUEST_CODE)
                    di.dismiss()
                }
                .setNegativeButton("继续使用") { di, _ ->
                    nextTodo()
                    di.dismiss()
                }.create().show()

    }

    //弹框自定义请求码
    val REQUEST_CODE = 10001

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any result re-runs the full request. Granting
        // everything in settings now leads to nextTodo; anything less brings the dialog back.
        requestPermissions()
    }

    /**
     * 下一步工作
     */
    private fun nextTodo() {
        // The ad request starts one second later on the main thread. The location request and the
        // analytics event below fire immediately, so loadBrandAdv reads LocationService.areaId
        // about a second after location was requested.
        Observable.timer(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : OnNextObserver<Any>() {
                    override fun onNext(t: Any) {
                        loadBrandAdv()
                    }
                })
        //相关权限授予后重新加载相关定位信息
        LocationService.requestLocation()
        //友盟启动时进行的事件统计
        MobclickAgent.onEvent(this,"AppOpen", DeviceUtils.getAndroidID())
    }

    /**
     * 跳转到下一个页面
     */
    internal fun startToNextActivity() {
        // 如果没有缓存城市数据
        var nextClass: Class<*> = HotCityActivity::class.java
        // A null city list counts as empty through the `== true` comparison. A non-empty list
        // opens MainActivity2; otherwise HotCityActivity opens.
        if (SimpleLocalCache.instance().cachedChooseCitys?.isNotEmpty() == true) {
            nextClass = MainActivity2::class.java
        } else {
            NNLogger.i("citys->")
        }
        NNLogger.i("MainActivity->")

        startActivity(Intent(this, nextClass))
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish()
    }

    /**
     * 加载品牌广告
     */
    private fun loadBrandAdv() {
        NNLogger.i("areaid:" + LocationService.areaId)
        // The request carries the current area id and the server id of the SPLASHAD slot.
        // bindToLifecycle ties the call to this screen's lifecycle.
        EntranceApi().getAdvertisement(LocationService.areaId, AdIdEnum.SPLASHAD.serverId.toString(), bindToLifecycle(), object : ResponseCallback<AdvertisementResponse> {

            override fun onSuccess(response: AdvertisementResponse?) {
                // A missing response or status is handled like a failed request, which opens the
                // next screen without waiting.
                if (response == null || response.status == null) {
                    onFailed(RequestException(""))
                    return
                }
                // Cases are checked in order. Both flags equal to 2 means wait two seconds and go
                // on. status 1 means the own ad. Otherwise union_status 1 means the union ad.
                // Anything else counts as failure. For example, status=1 with union_status=1 shows
                // the own ad, because status is tested first.
                if (response.status.status == 2 && response.status.union_status == 2) { //都不需要请求广告
                    // Ends with the screen, so a skip during the wait opens the next screen once.
                    Observable.timer(2000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe(object : OnNextObserver<Any>() {
                                override fun onNext(t: Any) {
                                    startToNextActivity()
                                }
                            })
                } else if (response.status.status == 1) { //请求当前平台广告
                    // Only the first item and its first image URL are used. An empty list or empty
                    // URL list falls back to failure rather than to the union ad.
                    if (response.data != null && !response.data.isEmpty() && !response.data[0].imageurl.isEmpty()) {
                        showAdvertisement(response.data[0])
                    } else {
                        onFailed(RequestException(""))
                    }
                } else if (response.status.union_status == 1) { //请求联盟广告
                    loadTTADAd()
                } else {    //无可用广告
                    onFailed(RequestException(""))
                }
            }

            override fun onFailed(ex: RequestException) {
                // Request errors and every no-ad case land here and open the next screen
                // immediately.
                startToNextActivity()
            }
        })
    }

    /**
     * 显示广告
     *
     * @param advertisement
     */
    internal fun showAdvertisement(advertisement: AdvertisementResponse.Advertisement) {
        // The image fills ll_adv. A tap only records an analytics event and opens nothing.
        val advImgView = ImageView(this)
        advImgView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        ImageLoader.loadImgToView(advertisement.imageurl[0], advImgView)
        advImgView.setOnClickListener {
            MobclickAgent.onEvent(this,"Advertisement_1_AppOpen", "品牌广告")
        }
        findViewById<LinearLayout>(R.id.ll_adv).addView(advImgView)

        // The ad stays for two seconds and then the next screen opens, whether or not it was
        // tapped. The wait ends with the screen, so a skip opens the next screen once.
        Observable.timer(2000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : OnNextObserver<Any>() {
                    override fun onNext(t: Any) {
                        startToNextActivity()
                    }
                })
    }

    /**
     * 关闭权限获取流
     */
    private fun disposeDisposable() {
        try {
            // The disposable is disposed only while still live and is then cleared, so a second
            // call does nothing. Exceptions are swallowed so that onDestroy still reaches super.
            if (mPermissionsDisposable != null && !mPermissionsDisposable!!.isDisposed)
                mPermissionsDisposable?.dispose()
            mPermissionsDisposable = null
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        try {
            disposeDisposable()
            super.onDestroy()
        } catch (ex: Exception) {
        }
    }

    /**
     * 联盟开屏广告加载对象
     */
    private val mTTAdNative: TTAdNative? by lazy {
        // lazy runs this on the first read in loadTTADAd and keeps the result. A failure is stored
        // as null, so every later loadTTADAd call goes straight to the next screen.
        try {
            TTAdManagerHolder.get().createAdNative(this)
        } catch (e: Exception) {
            NNLogger.d(mTag, "TTAd createAdNative failed!!")
            null
        }
    }

    internal fun loadTTADAd() {
        if (mTTAdNative != null) {
            // The slot uses the SPLASHAD union code id and asks for 1080x1920 images. The 5000
            // passed to loadSplashAd is the load timeout in milliseconds, after which onTimeout is
            // called.
            val adSlot = AdSlot.Builder().setCodeId(AdIdEnum.SPLASHAD.ttId.toString()) // 广告位id
                    .setImageAcceptedSize(1080, 1920)
                    .build()
            mTTAdNative?.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
                override fun onSplashAdLoad(ad: TTSplashAd?) {
                    // 带下载样式的广告不展示，直接跳过
                    if (ad == null || ad.interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        onTimeout()
                        return
                    }
                    findViewById<LinearLayout>(R.id.ll_adv).addView(ad.splashView)
                    // The SDK reports back to this activity. onAdShow does nothing, onAdClicked
                    // records an event, and onAdSkip and onAdTimeOver open the next screen.
                    ad.setSplashInteractionListener(this@SplashActivity)
                }

                override fun onTimeout() {
                    startToNextActivity()
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    startToNextActivity()
                }
            }, 5000)
        } else {
            startToNextActivity();
        }
    }

    override fun onAdShow(p0: View?, p1: Int) {
    }

    override fun onAdClicked(p0: View?, p1: Int) {
        MobclickAgent.onEvent(this,"Advertisement_1_AppOpen","联盟广告")
    }

    // ------------------------ 广点通广告处理 ---------------------------
    /**
     * 广点通开屏广告
     */
    lateinit var splashAD: SplashAD

    /**
     * A user skip and the end of the union ad's countdown both lead to the same next-screen step.
     */
    override fun onAdSkip() {
        startToNextActivity()
    }

    override fun onAdTimeOver() {
        startToNextActivity()
    }

    private fun loadTXAd() {
        // From API 23, the two permissions checked below must be held before fetchSplashAD runs.
        // On older versions it runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0才用动态权限
            checkAndRequestPermission();
        } else {
            fetchSplashAD()
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun checkAndRequestPermission() {
        // Only phone state and external storage writing are checked. If both are held,
        // fetchSplashAD runs now; otherwise just the missing ones are requested with code 1024.
        val lackedPermission = ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 权限都已经有了，那么直接调用SDK
        if (lackedPermission.size == 0) {
            fetchSplashAD();
        } else {
            // 请求所缺少的权限
            val requestPermissions = lackedPermission.toTypedArray()
            requestPermissions(requestPermissions, 1024);
        }
    }

    private fun hasAllPermissionsGranted(grantResults: IntArray): Boolean {
        // Returns false at the first denied entry. An empty result array counts as all granted.
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    fun fetchSplashAD() {
        val advImgView = ImageView(this)
        advImgView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        NNLogger.d("wxf", "fetchSplashAD");

        NNLogger.i("fetchSplashAD")
    }

    override fun onADExposure() {
        NNLogger.i("广告曝光时调用->")
    }

    override fun onADDismissed() {
        NNLogger.i("广告关闭时调用->")
        startToNextActivity()
    }

    override fun onADPresent() {
        // While this ad is presented, the screen's own skip text is hidden.
        mTvskip.visibility = View.GONE
        NNLogger.i("广告成功展示时调用->")
    }

    override fun onADLoaded(expireTimestamp: Long) {
        NNLogger.i("广告加载成功->" + expireTimestamp)
    }

    override fun onNoAD(error: AdError?) {
        NNLogger.i("加载失败->" + error)
        startToNextActivity()
    }

    override fun onADClicked() {
        NNLogger.i("广告被点击时调用->")
    }

    override fun onADTick(millisUntilFinished: Long) {
        NNLogger.i("倒计时回调->" + millisUntilFinished)
        // The remaining time is rounded to whole seconds and never shown below 1. For example,
        // 2400 ms becomes 2 ("2S跳过"), 1500 ms becomes 2, and 400 ms rounds to 0 but is shown as
        // "1S跳过".
        val sec: Int = Math.round(millisUntilFinished / 1000f)
        if (sec<1) mTvskip.text = "1S跳过" else mTvskip.text = sec.toString() + "S跳过"
    }

    /**
     * 屏蔽返回按钮
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 拦截返回键和Home键
        return if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
            // The back key is consumed, so the user can leave this screen only through the
            // dialogs, the skip text or the ad flow.
            true
        else
            super.onKeyDown(keyCode, event)
    }

    /**
     * 加载文章数据需要的服务器地址
     */
    private fun loadNews() {
        // Runs independently of the ad flow and the agreement answer. On success, the returned
        // link is stored in the static NewsLinkEntity.LocalServerUrl for later article loading.
        HomeApi().getNewsLink(bindToLifecycle(), object : ResponseCallback<NewsLinkEntity.likEntity> {
            override fun onSuccess(response: NewsLinkEntity.likEntity?) {
                NNLogger.i("link-onSuccess-->" + response?.link)
                try {
                    // A null response makes `!!` throw, and the catch leaves the earlier value of
                    // LocalServerUrl in place. A failed request is ignored the same way.
                    NewsLinkEntity.LocalServerUrl = response!!.link;
                } catch (e: Exception) {
                }

            }

            override fun onFailed(ex: RequestException) {
            }
        })
    }
}

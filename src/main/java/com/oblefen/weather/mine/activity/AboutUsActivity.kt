package com.oblefen.weather.mine.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.oblefen.weather.BuildConfig
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.FullScreenTitleBarActivity
import com.oblefen.weather.core.WeatherApp

import java.util.Calendar

/**
 * 关于我们
 */
class AboutUsActivity : FullScreenTitleBarActivity() {

    /**
     * Zero means no click window is open. Otherwise it holds the time of the first tap in the
     * current window, not the time of the latest tap.
     */
    private var mLastClickTime = 0L // 上一次点击Logo的时间
    private var mLogoClickCount = 0 // 记录点击Logo的次数
    override val mLayoutRes = R.layout.activity_about_us

    override fun onContentReady(savedInstanceState: Bundle?) {
        super.onContentReady(savedInstanceState)
        initViewData()
        observeLogo()
        observeCompanyIntroduce()
        observeUserProtocol()
        observePrivacyPolicy()
        observeOfficialWebsite()
    }

    private fun initViewData() {
        setTitleBarTitle(R.string.about_us)
        val currentCalendar = Calendar.getInstance()
        findViewById<TextView>(R.id.tv_current_version).text =
                resources.getString(R.string.version, BuildConfig.VERSION_NAME)
        // The year is passed as a string into the copy_right format, so the line always shows the
        // device's current year.
        findViewById<TextView>(R.id.tv_copy_right).text =
                String.format(getString(R.string.copy_right), currentCalendar.get(Calendar.YEAR).toString())
    }

    // 一秒内连续点击Logo 4次显示渠道号
    private fun observeLogo() {
        // Trace: taps at t, t+200, t+500 and t+800 are all under 1000 ms from t, so the fourth tap
        // resets both fields and toasts the channel if it is non-null. A tap at t+1200 with the
        // count at 2 instead resets everything and is not counted itself, so the next tap opens a
        // new window.
        findViewById<ImageView>(R.id.iv_logo).setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (mLastClickTime == 0L) {
                mLastClickTime = currentTime
            }
            if (currentTime - mLastClickTime < 1000) {
                ++mLogoClickCount
                if (mLogoClickCount == 4) {
                    mLogoClickCount = 0
                    mLastClickTime = 0L
                    val channel = (application as WeatherApp).channel
                    channel?.let {
                        toast(channel)
                    }

                }
            } else {
                mLastClickTime = 0L
                mLogoClickCount = 0
            }
        }
    }

    private fun observeCompanyIntroduce() {
        findViewById<LinearLayout>(R.id.ll_company_introduce).setOnClickListener {
            ProtocolDetailActivity.openCompanyIntroduce(this)
        }
    }

    private fun observeUserProtocol() {
        findViewById<LinearLayout>(R.id.ll_user_protocol).setOnClickListener {
            ProtocolDetailActivity.openUserProtocol(this)
        }
    }

    private fun observePrivacyPolicy() {
        findViewById<LinearLayout>(R.id.ll_privacy_policy).setOnClickListener {
            ProtocolDetailActivity.openPrivacyPolicyProtocol(this)
        }
    }

    private fun observeOfficialWebsite() {
        findViewById<LinearLayout>(R.id.ll_official_website).setOnLongClickListener {
            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(
                    ClipData.newPlainText("copy", getString(R.string.official_website1)))
            ToastUtils.showShort("复制成功")
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
    }
}

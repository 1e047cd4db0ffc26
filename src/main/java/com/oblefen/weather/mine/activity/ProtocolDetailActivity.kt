/*
 * Opens a web page for an agreement, the privacy policy, the company profile or the official site.
 * The companion helpers put a title resource id and a URL into a Bundle and start this activity.
 * The overridden WebActivity1 hooks later read both values back from the intent. getWebTitle turns
 * the id into a title and sets the title bar only for positive ids, while loadWebUrl hands the URL
 * to the ProgressWebView with id pwv_chrome. Three of the helpers also log a MobclickAgent event
 * once the activity has been started.
 */
package com.oblefen.weather.mine.activity

import android.os.Bundle
import com.umeng.analytics.MobclickAgent
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.BasicActivity
import com.oblefen.weather.basic.activity.WebActivity1
import com.oblefen.weather.basic.widget.webview.ProgressWebView

/**
 * 各协议详情的展示，如果仅仅是展示协议详情，需要传递 PROTOCOL_LINK；
 * 如果想要修改那个界面的标题栏，需要传递 TITLE_STRING_RES，不用传递也不会抛出异常：一般不会修改标题栏；
 */
class ProtocolDetailActivity : WebActivity1() {

    companion object {

        /**
         * Intent extra keys. The title id is read with getIntExtra and the link through the
         * intent's extras Bundle.
         */
        const val TITLE_STRING_RES = "titleResId"
        const val PROTOCOL_LINK = "protocolLink"

        fun openUserProtocol(activity: BasicActivity?) {
            openProtocolDetailActivity(activity, R.string.user_service_protocol,
                    "http://portal.example/H5/UserAgreements.html")
            MobclickAgent.onEvent(activity, "PersonalCenter_AboutUs_UserAgreements")
        }

        fun openPrivacyPolicyProtocol(activity: BasicActivity?) {
            openProtocolDetailActivity(activity, R.string.privacy_policy1,
                    "http://portal.example/H5/PrivacyPolicy.html")
            MobclickAgent.onEvent(activity, "PersonalCenter_AboutUs_PrivacyPolicy")
        }

        fun openCompanyIntroduce(activity: BasicActivity?) {
            openProtocolDetailActivity(activity, R.string.company_introduce,
                    "http://portal.example/H5/CompanyProfile.html")
            MobclickAgent.onEvent(activity, "PersonalCenter_AboutUs_CompanyProfile")
        }

        fun openOfficialWebsite(activity: BasicActivity?) {
            // Passes -1 and logs no event, so getWebTitle sees a non-positive id: the title bar is
            // left alone and the web title is an empty string.
            openProtocolDetailActivity(activity, -1, "http://portal.example/H5")
        }

        private fun openProtocolDetailActivity(activity: BasicActivity?, titleRes: Int, protocolLink: String) {
            // With a null activity nothing is started, but the callers still log their
            // MobclickAgent event.
            activity?.let {
                val bundle = Bundle()
                bundle.putInt(TITLE_STRING_RES, titleRes)
                bundle.putString(PROTOCOL_LINK, protocolLink)
                it.startActivity(ProtocolDetailActivity::class.java, bundle)
            }
        }
    }

    override fun getWebTitle(): String {
        // A missing extra falls back to -1, which fails the positive check the same way an
        // explicit -1 does.
        val titleRes = intent.getIntExtra(TITLE_STRING_RES, -1)
        if (titleRes > 0) {
            setTitleBarTitle(titleRes)
            return getString(titleRes)
        }
        return ""
    }

    override fun loadWebUrl() {
        intent?.let {
            val extras = it.extras
            // With no extras at all the page is never loaded and the view stays blank.
            if (extras != null) {
                findViewById<ProgressWebView>(R.id.pwv_chrome).loadUrl(extras.getString(PROTOCOL_LINK))
            }
        }
    }
}

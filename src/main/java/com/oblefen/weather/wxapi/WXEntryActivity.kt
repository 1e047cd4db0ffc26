/*
 * Declares an activity that adds no code of its own, taking all behaviour from WXCallbackActivity
 * unchanged.
 */
package com.oblefen.weather.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity() {
}

/*
 * Receives a tapped push notification through Umeng's click activity. It parses the "body" extra
 * into a UMessage and hands its custom payload to NotificationHandler. The activity finishes only
 * after that handoff.
 */
package com.oblefen.weather.core.push

import android.content.Intent
import android.text.TextUtils
import com.umeng.message.UmengNotifyClickActivity
import com.umeng.message.entity.UMessage
import com.oblefen.weather.core.record.NNLogger
import org.json.JSONObject

class NotificationActivity : UmengNotifyClickActivity() {

    private val tag  = "NotificationActivity"

    private val mNotificationHandler : NotificationHandler by lazy {
        NotificationHandler()
    }

    override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        intent.run {
            val body = getStringExtra("body")
            if (!TextUtils.isEmpty(body)) {
                NNLogger.d(tag, "handle message: $body")
                // A body that is not valid JSON becomes null. Nothing is handled and finish is not
                // called.
                val uMessage = try {
                    UMessage(JSONObject(body))
                }catch (e : Exception){
                    null
                }
                uMessage?.run {
                    mNotificationHandler.handleAction(applicationContext, custom)
                    finish()
                }
            }
        }
    }
}

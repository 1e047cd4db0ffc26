/*
 * Parses a push message's custom JSON into a NotificationEntity and acts on its type. Umeng's
 * click callback and NotificationActivity both reach the same handleAction. Only type 1 has a
 * branch, and it just logs the url.
 */
package com.oblefen.weather.core.push

import android.content.Context
import android.text.TextUtils
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import com.oblefen.weather.core.record.NNLogger
import org.json.JSONObject

class NotificationHandler : UmengNotificationClickHandler() {

    private var tag = "NotificationHandler"

    override fun dealWithCustomAction(context: Context, msg: UMessage) {
        NNLogger.d(tag, "customer action is:${msg.custom}")
        handleAction(context, msg.custom)
    }

    fun handleAction(applicationContext: Context, message : String){

        if (!TextUtils.isEmpty(message)) {
            val jsonObj = try {
                JSONObject(message)
            } catch (e: Exception) {
                null
            }
            jsonObj?.let { wrapperJsonObj ->
                val notificationEntity = NotificationEntity().apply {
                    // optInt gives 0 when "type" is missing or not numeric, so that message
                    // matches no branch. Example: {"type":1} leaves url as "", so openH5WithUrl
                    // logs nothing.
                    type = wrapperJsonObj.optInt("type")
                    id = wrapperJsonObj.optInt("id", -1)
                    url = wrapperJsonObj.optString("url")
                }
                notificationEntity.run {
                    // The other type constants have no branch here and produce no action.
                    when (type) {
                        NotificationEntity.TYPE_JUMP_TO_H5 -> openH5WithUrl(applicationContext, url)
                    }
                }

            }
        }
    }

    private fun openH5WithUrl(context: Context, url : String){
        if (!TextUtils.isEmpty(url)) {
            NNLogger.d(tag, "open h5 with url:$url")
        }
    }

    /**
     * Plain holder whose defaults (-1, -1, "") stay in place for any field absent from the JSON.
     */
    class NotificationEntity {
        var type: Int = -1
        var id: Int = -1
        var url: String = ""

        companion object {
            const val TYPE_JUMP_TO_H5 = 1 //h5地址
            const val TYPE_JUMP_TO_HOME_PAGE = 2 //首页
            const val TYPE_JUMP_TO_HOME_PAGE_AND_SELECT_TYPE = 3 //首页指定选项id
            const val TYPE_JUMP_TO_NEWS_DETAIL = 4 //资讯详情
            const val TYPE_JUMP_TO_LIVE = 5 //直播间
            const val TYPE_JUMP_TO_TREE_HOLE = 6 //树洞列表
            const val TYPE_JUMP_TO_MAGIC_SOUND = 7 //魔音列表
        }
    }
}

/*
 * Shows the message centre: on start it requests the unread count of each category for a summary
 * line and the message list for a multi-type adapter, and the title bar's right text marks
 * everything read. Each request goes through a new MsgApi with bindToLifecycle(), and each failure
 * only toasts the exception message when there is one. Marking all read refetches the summary but
 * not the list.
 */
package com.oblefen.weather.mine.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.DarkTitleBarActivity
import com.oblefen.weather.basic.activity.WebActivity
import com.oblefen.weather.basic.entity.BasicResponse
import com.oblefen.weather.core.network.exception.RequestException
import com.oblefen.weather.core.network.observer.ResponseCallback
import com.oblefen.weather.entrance.model.MsgApi
import com.oblefen.weather.entrance.model.entity.MsgEntity
import com.oblefen.weather.entrance.model.entity.MsgListBean

/**
 * 消息中心：各类消息的未读数、消息列表、全部已读
 */
class MessagActivity : DarkTitleBarActivity() {
    override val mLayoutRes: Int = R.layout.activity_messag

    /**
     * The adapter is built on this list, and loadList refreshes it by clearing, refilling and then
     * notifying the adapter.
     */
    private val mData = mutableListOf<MsgListBean>()
    private val mAdapter = object : BaseMultiItemQuickAdapter<MsgListBean, BaseViewHolder>(mData) {
        init {
            // Items of type TYPE_GONG_GAO are drawn with item_msg.
            addItemType(MsgListBean.TYPE_GONG_GAO, R.layout.item_msg)
        }

        override fun convert(holder: BaseViewHolder, item: MsgListBean) {
            holder.setText(R.id.tv_title, item.title)
            holder.setText(R.id.tv_intro, item.intro)
            holder.setText(R.id.tv_time, item.send_time)
        }
    }

    override fun onContentReady(savedInstanceState: Bundle?) {
        super.onContentReady(savedInstanceState)
        setTitleBarTitle("消息中心")
        setTitleBarRightText("全部已读")
        // The page opens with the message link as its URL, the message title as its title and the
        // share icon turned off.
        mAdapter.setOnItemClickListener { _, _, position ->
            val msg = mAdapter.getItem(position)
            // Only a message with a link opens a page.
            if (msg != null && !TextUtils.isEmpty(msg.link)) {
                val bundle = Bundle()
                bundle.putString(WebActivity.WEB_URL, msg.link)
                bundle.putString(WebActivity.WEB_TITLE, msg.title)
                bundle.putBoolean(WebActivity.ENABLE_SHARE_ICON, false)
                startActivity(WebActivity::class.java, bundle)
            }
        }
        findViewById<RecyclerView>(R.id.rv_msg).adapter = mAdapter
        // The two requests are independent and each fills its own view, so their results can
        // arrive in either order.
        loadSummary()
        loadList()
    }

    private fun loadSummary() {
        MsgApi().getMessageSummary(bindToLifecycle(), object : ResponseCallback<BasicResponse<List<MsgEntity>>> {
            override fun onSuccess(response: BasicResponse<List<MsgEntity>>?) {
                // For two categories, say A with 3 unread and B with 0, this shows "A：3条未读
                // B：0条未读". A null response or null data clears the text.
                findViewById<TextView>(R.id.tv_msg_summary).text =
                    response?.data?.joinToString("    ") { "${it.name}：${it.unread}条未读" } ?: ""
            }

            override fun onFailed(ex: RequestException) {
                ex.message?.let { toast(it) }
            }
        })
    }

    private fun loadList() {
        MsgApi().getMsgList(bindToLifecycle(), object : ResponseCallback<BasicResponse<List<MsgListBean>>> {
            override fun onSuccess(response: BasicResponse<List<MsgListBean>>?) {
                mData.clear()
                // A null response or null data leaves the list empty rather than keeping the old
                // rows.
                response?.data?.let { mData.addAll(it) }
                mAdapter.notifyDataSetChanged()
            }

            override fun onFailed(ex: RequestException) {
                ex.message?.let { toast(it) }
            }
        }, mapOf())
    }

    override fun onTitleBarRightClick() {
        MsgApi().setAllMessageReaded(bindToLifecycle(), object : ResponseCallback<BasicResponse<Any>> {
            override fun onSuccess(response: BasicResponse<Any>?) {
                // Only the summary is refreshed after marking all read.
                loadSummary()
            }

            override fun onFailed(ex: RequestException) {
                ex.message?.let { toast(it) }
            }
        }, mapOf())
    }
}

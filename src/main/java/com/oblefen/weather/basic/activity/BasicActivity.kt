/*
 * Base activity for the app's screens: onCreate sets the subclass layout, then calls
 * configStatusBar and onContentReady, then reports the app start to the Umeng push agent. That
 * order lets the status bar hook and content setup find views in the layout already set. Toast
 * helpers keep one toast at a time, and the start helpers wrap a class and optional extras in an
 * Intent.
 */
package com.oblefen.weather.basic.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.gyf.immersionbar.ImmersionBar
import com.trello.rxlifecycle2.components.support.RxFragmentActivity
import com.umeng.message.PushAgent

abstract class BasicActivity : RxFragmentActivity() {
    /**
     * Holds the last toast so that the next toast call cancels it before showing its own.
     */
    private var mToast: Toast? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zero or a negative value skips setContentView, leaving the subclass to set its own
        // content.
        if (mLayoutRes > 0) {
            setContentView(mLayoutRes)
        }
        configStatusBar()
        onContentReady(savedInstanceState)
        // 统计应用启动数据
        PushAgent.getInstance(this).onAppStart()
    }

    abstract fun onContentReady(savedInstanceState: Bundle?)

    /**
     * By default the status bar inset is respected and the status bar text is dark; subclasses
     * override this for other styles.
     */
    protected open fun configStatusBar() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true).init()
    }

    protected abstract val mLayoutRes: Int

    fun toast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
        if (mToast != null) {
            mToast!!.cancel()
        }
        mToast = Toast.makeText(this, msg, duration)
        mToast?.show()
    }

    fun toast(msgRes: Int, duration: Int = Toast.LENGTH_SHORT) {
        if (mToast != null) {
            mToast!!.cancel()
        }
        mToast = Toast.makeText(this, msgRes, duration)
        mToast?.show()
    }


    fun <A> startActivity(clazz: Class<A>, data: Bundle? = null) {
        val intent = Intent(this, clazz)
        data?.let {
            intent.putExtras(it)
        }
        startActivity(intent)
    }

    fun <A> startActivityForResult(clazz: Class<A>, requestCode: Int, data: Bundle? = null) {
        val intent = Intent(this, clazz)
        data?.let {
            intent.putExtras(it)
        }
        startActivityForResult(intent, requestCode)
    }
}

/*
 * Base for full-screen dialogs owned by a BasicActivity. Subclasses supply a layout resource and
 * fill it in onContentReady, while the base sets up the window and cancel behaviour. onCreate
 * applies that setup before inflating the layout, and show applies it again on every display. When
 * the dialog's window detaches, the onDestroy hook runs.
 */
package com.oblefen.weather.basic.widget.dialog

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.annotation.LayoutRes
import com.oblefen.weather.basic.activity.BasicActivity

/**
 * basic basicDialog
 *
 */
abstract class BasicDialog constructor(context: BasicActivity) : Dialog(context) {

    /**
     * Typed as BasicActivity so subclasses can call activity members, such as toast in the share
     * dialog.
     */
    protected val activityContext = context

    /**
     * Open flags read by configDialog on every create and show, so a subclass override takes
     * effect without further calls.
     */
    protected open val mCancelAble: Boolean = true
    protected open val mCanceledOnTouchOutside: Boolean = true

    @get:LayoutRes
    protected abstract val mLayoutRes: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configDialog()
        setContentView(mLayoutRes)
        onContentReady(savedInstanceState)
    }

    private fun configDialog() {
        // All window settings are skipped when the dialog has no window.
        window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            it.statusBarColor = Color.TRANSPARENT
            // MATCH_PARENT width and height with bottom gravity make the dialog cover the screen
            // with content anchored at the bottom, and zero padding plus a transparent decor let
            // the layout draw edge to edge.
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = lp
            it.setGravity(Gravity.BOTTOM)
            it.decorView.setBackgroundColor(Color.TRANSPARENT)
        }
        setCanceledOnTouchOutside(mCanceledOnTouchOutside)
        setCancelable(mCancelAble)
    }

    override fun show() {
        // Reapplies window and cancel settings before each show, not only on the first onCreate.
        configDialog()
        super.show()
    }

    private fun immersiveDialog() {
        window?.decorView?.systemUiVisibility =
            //使 Activity 的视图尽可能使用更多的空间。这可能包括显示或隐藏状态栏，
            // 操作栏，标题栏或导航栏而不会导致 Activity 大小调整的空间。
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    //使Activity的视图尽可能地占用更多的空间。导航栏在屏幕最下方
                    // 被隐藏时，这个空间可能被显示出来,显示左右两边
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    //隐藏状态栏
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    //此标志坐在视图的底部。导航栏在屏幕最下方被隐藏时，半透明化(不显示)
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    // 与 HIDE_NAVIGATION 配合，交互时保持导航栏隐藏
                    View.SYSTEM_UI_FLAG_IMMERSIVE

    }


    /**
     * 如果在OnCreate不能初始化，则延时处理逻辑
     */
    abstract fun onContentReady(savedInstanceState: Bundle?)

    /**
     * 不要在内部调用dismiss，内部自动调用
     */
    protected open fun onDestroy() {
    }


    /**
     * Ties the onDestroy hook to window detachment, so subclass cleanup runs however the dialog
     * was closed.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDestroy()
    }
}

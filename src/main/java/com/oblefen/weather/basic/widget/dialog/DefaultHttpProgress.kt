/*
 * Implements HttpObserver.Progress with a cancelable ProgressDialog that is built on first use and
 * then reused for every later show and dismiss.
 */
package com.oblefen.weather.basic.widget.dialog

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import android.view.Gravity
import com.oblefen.weather.R
import com.oblefen.weather.core.network.observer.HttpObserver

/**
 * basic http loading
 *
 */
class DefaultHttpProgress(
    private val context: Context,
    private val message: String = context.getString(R.string.loading)
) : HttpObserver.Progress {

    /**
     * An empty message leaves the dialog without message text.
     */
    private val innerProgress: ProgressDialog by lazy {
        ProgressDialog(context).apply {
            if (!TextUtils.isEmpty(message)) {
                setMessage(message)
            }
            setCancelable(true)
        }
    }

    override fun show() {
        // Repeated show calls while the dialog is visible neither reshow nor resize it.
        if (!innerProgress.isShowing) {
            innerProgress.show()
            // Widens the window to 97% of the display's real width and centres it; for example,
            // 1080 px gives (1080 * 0.97).toInt() = 1047.
            innerProgress.window?.let { window ->
                val outSize = Point()
                window.windowManager.defaultDisplay.run {
                    getRealSize(outSize)
                }
                window.attributes.apply {
                    width = (outSize.x * 0.97).toInt()
                    gravity = Gravity.CENTER
                    window.attributes = this
                }
            }
        }
    }

    override fun dismiss() {
        if (innerProgress.isShowing) {
            innerProgress.dismiss()
        }
    }
}

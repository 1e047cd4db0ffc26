/*
 * Wraps an AlertDialog in chainable calls behind the OperationDialog contract. One of the create
 * overloads builds the dialog, listener, setCancelable and setView adjust it, and show displays
 * it. The class is its own button click listener and maps the positive and negative buttons to
 * onConfirm and onCancel of the OperateListener. create must run before show or dismiss, and the
 * modifiers act only on the dialog already built.
 */
package com.oblefen.weather.basic.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.view.Gravity
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.oblefen.weather.R
import com.oblefen.weather.basic.widget.dialog.OperationDialog.OperateListener

/**
 * The basic builder AlertDialog.Builder
 *
 */
open class DefaultOperationDialog constructor(private val context: Context) : OperationDialog(),
    DialogInterface.OnClickListener {

    /**
     * Null until a create overload runs; show and dismiss force-unwrap isShowing, so calling
     * either one earlier throws NullPointerException.
     */
    private var dialog: AlertDialog? = null
    /**
     * Read at click time, so a listener set after create or show still receives clicks.
     */
    protected var listener: OperateListener? = null


    fun create(
        title: CharSequence,
        message: CharSequence,
        positiveS: CharSequence,
        negativeS: CharSequence
    ): DefaultOperationDialog {
        // Each create builds a fresh dialog, so cancelable or view settings applied to an earlier
        // one are lost.
        dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveS, this)
            .setNegativeButton(negativeS, this)
            .create()
        return this
    }

    fun create(
        message: CharSequence,
        positiveS: String,
        negativeS: String
    ): DefaultOperationDialog {
        dialog = AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(positiveS, this)
            .setNegativeButton(negativeS, this)
            .create()
        return this
    }


    /**
     * Resolves each string resource with context.getString and delegates to the CharSequence
     * overload.
     */
    fun create(
        @StringRes messageRes: Int,
        @StringRes positiveRes: Int = R.string.negative,
        @StringRes negativeRes: Int = R.string.cancel
    ): DefaultOperationDialog {
        return create(
            context.getString(messageRes)
            , context.getString(positiveRes),
            context.getString(negativeRes)
        )
    }

    fun create(
        @StringRes titleRes: Int,
        @StringRes messageRes: Int,
        @StringRes positiveRes: Int = R.string.negative,
        @StringRes negativeRes: Int = R.string.cancel
    ): DefaultOperationDialog {
        return create(
            context.getString(titleRes)
            , context.getString(messageRes)
            , context.getString(positiveRes)
            , context.getString(negativeRes)
        )
    }

    fun listener(listener: OperateListener): DefaultOperationDialog {
        this.listener = listener
        return this
    }

    /**
     * Before any create call the dialog is null and this call does nothing.
     */
    fun setCancelable(cancelable: Boolean): DefaultOperationDialog {
        dialog?.setCancelable(cancelable)
        return this
    }

    fun setView(view: View): DefaultOperationDialog {
        dialog?.setView(view)
        return this
    }


    override fun show() {
        // Shows the dialog only when it is not already showing, then widens the window to 97% of
        // the real display width and centres it.
        if (!dialog?.isShowing!!) {
            dialog?.show()
            dialog?.window?.let { window ->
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

    /**
     * Clicks from any other button value are ignored.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            AlertDialog.BUTTON_NEGATIVE -> {
                listener?.onCancel()
            }

            AlertDialog.BUTTON_POSITIVE -> {
                listener?.onConfirm()
            }
        }
    }

    override fun dismiss() {
        if (dialog?.isShowing!!) dialog?.dismiss()
    }

    /**
     * Listener base whose onCancel dismisses the given dialog, so subclasses only need to
     * implement onConfirm.
     */
    abstract class DefaultOperationListener(private val dialog: DefaultOperationDialog) :
        OperateListener {
        override fun onCancel() {
            dialog.dismiss()
        }
    }
}

/*
 * Minimal show and dismiss contract with a confirm-or-cancel listener.
 */
package com.oblefen.weather.basic.widget.dialog

abstract class OperationDialog {

    abstract fun show()

    abstract fun dismiss()

    interface OperateListener {
        fun onConfirm()
        fun onCancel()
    }
}

package com.oblefen.weather.basic.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.BasicActivity

/**
 * Asks whether to install a new version: shows its title and release notes; the upgrade button
 * runs onUpgrade and closes the dialog.
 */
class UpdateAppDialog(
    context: BasicActivity,
    private val title: String,
    private val message: String,
    private val onUpgrade: View.OnClickListener
) : BasicDialog(context) {

    override val mLayoutRes: Int = R.layout.dialog_update_app

    override fun onContentReady(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_update_title).text = title
        findViewById<TextView>(R.id.tv_update_message).text = message
        findViewById<TextView>(R.id.tv_update_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_update_ok).setOnClickListener {
            onUpgrade.onClick(it)
            dismiss()
        }
    }
}

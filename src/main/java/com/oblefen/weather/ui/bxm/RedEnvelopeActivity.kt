/*
 * Activity that inflates activity_red_envelope through mLayoutRes and adds nothing in
 * onContentReady.
 */
package com.oblefen.weather.ui.bxm

import android.os.Bundle

import com.oblefen.weather.R
import com.oblefen.weather.basic.activity.BasicActivity

class RedEnvelopeActivity : BasicActivity() {

    override fun onContentReady(savedInstanceState: Bundle?) {

    }

    override val mLayoutRes: Int get() {
        return R.layout.activity_red_envelope
    }
}

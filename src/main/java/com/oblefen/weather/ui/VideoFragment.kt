/*
 * Hosts the SDK's little-video fragment inside the short_content container of this fragment's own
 * layout.
 */
package com.oblefen.weather.ui

import android.os.Bundle

import com.yilan.sdk.ui.little.YLLittleVideoFragment
import com.oblefen.weather.R
import com.oblefen.weather.basic.fragment.BasicFragment

class VideoFragment : BasicFragment() {
    override fun getMLayoutRes(): Int {
        return R.layout.fragment_video
    }

    override fun onContentReady(savedInstanceState: Bundle?) {
        // commitAllowingStateLoss lets the replace run even after state has been saved, though the
        // change may then be lost on restore.
        childFragmentManager.beginTransaction()
            .replace(R.id.short_content, YLLittleVideoFragment.newInstance())
            .commitAllowingStateLoss()
    }
}

/*
 * Base for fragments that host switchable children: once content is ready it builds a
 * HasFragmentControlProxy over getMFragments() and the child fragment manager, then shows the
 * first child. Subclasses drive switching through the protected show and hide wrappers, which must
 * not run before onContentReady.
 */
package com.oblefen.weather.basic.fragment

import android.os.Bundle

import androidx.fragment.app.Fragment

abstract class HasChildFragment : BasicFragment() {
    /**
     * Container view id the children are added into; subclasses override it with their container's
     * id.
     */
    protected open val mFragmentContainerResId = 1
    override fun onContentReady(savedInstanceState: Bundle?) {
        // The proxy must exist before setDefaultFragment, because reading the lateinit field
        // before it is set throws.
        initFragmentControlProxy()
        setDefaultFragment()
    }

    private lateinit var mFragmentControlProxy: HasFragmentControlProxy

    private fun initFragmentControlProxy() {
        mFragmentControlProxy = HasFragmentControlProxy(getMFragments(), childFragmentManager, mFragmentContainerResId)
    }

    abstract fun getMFragments(): List<Fragment>

    protected fun setDefaultFragment() {
        showOf(0)
    }

    protected fun getFragmentByIndex(index: Int): Fragment {
        return mFragmentControlProxy.getFragmentByIndex(index)
    }

    protected fun showOf(index: Int) {
        mFragmentControlProxy.showOf(index)
    }

    protected fun hideOtherAndShowOfByIndex(show: Int) {
        mFragmentControlProxy.hideOtherAndShowOfByIndex(show)
    }

    protected fun hideOf(index: Int) {
        mFragmentControlProxy.hideOf(index)
    }

    override fun onDestroy() {
        // After this, show and hide calls do nothing because the proxy no longer holds a manager.
        // A fragment destroyed before onContentReady has no proxy to free.
        if (::mFragmentControlProxy.isInitialized) mFragmentControlProxy.freeReference()
        super.onDestroy()
    }
}

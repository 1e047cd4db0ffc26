/*
 * Switches among a fixed list of child fragments in one container, committing each show or hide as
 * its own transaction that allows state loss. Indices are clamped to the list bounds on lookup,
 * and once freeReference drops the manager, every show and hide does nothing.
 */
package com.oblefen.weather.basic.fragment

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * 包含子fragment的fragment控制代理，
 */
class HasFragmentControlProxy(
    private val mFragments: List<Fragment>,
    private var mFragmentManager: FragmentManager?,
    @IdRes private val mFragmentContainerResId: Int
) {
    //当前显示的fragment
    val currentShow: Fragment get() = getFragmentByIndex(currentShowIndex)

    //当前显示的fragment坐标
    private var currentShowIndex = 0

    /**
     * 根据下标得到fragment
     */
    fun getFragmentByIndex(index: Int): Fragment =
        mFragments[when {
            // Clamps out-of-range indices: with 3 fragments, -2 gives 0 and 5 gives 2; an empty
            // list throws.
            index < 0 -> 0
            index > mFragments.size - 1 -> mFragments.size - 1
            else -> index
        }]

    /**
     * 根据下标显示对应fragment
     */
    fun showOf(index: Int) {
        val showFragment = getFragmentByIndex(index)
        beginTransaction()?.apply {
            // Stores the raw index, and only when a transaction exists; currentShow clamps it on
            // read.
            currentShowIndex = index
            if (showFragment.isAdded)
                show(showFragment)
            else
                add(mFragmentContainerResId, showFragment)
            commitAllowingStateLoss()
        }
    }

    /**
     * 隐藏其它fragment,并显示制定fragment
     */
    fun hideOtherAndShowOfByIndex(show: Int) {
        mFragments.indices.forEach {
            // If show is out of range, no index matches, so every fragment is hidden and none is
            // shown.
            if (it == show) {
                showOf(it)
            } else {
                hideOf(it)
            }
        }
    }

    /**
     * 隐藏制定下标fragment
     */
    fun hideOf(index: Int) {
        getFragmentByIndex(index).apply {
            // Fragments never added are skipped.
            if (this.isAdded)
                beginTransaction()?.hide(this)?.commitAllowingStateLoss()
        }
    }

    fun beginTransaction(): FragmentTransaction? =
        mFragmentManager?.beginTransaction()

    fun freeReference() {
        mFragmentManager = null
    }
}

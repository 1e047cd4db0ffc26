package com.oblefen.weather.view.tablayout

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * One bottom tab: its title and the icons shown when it is selected and when it is not.
 */
class HomeCustomTabEntity(
    private val title: String,
    private val selectedIcon: Int,
    private val unselectedIcon: Int
) : CustomTabEntity {

    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unselectedIcon
}

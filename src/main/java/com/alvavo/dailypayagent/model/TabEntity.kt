package com.alvavo.dailypayagent.model

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * One tab of the main screen's CommonTabLayout: its title and the icons shown when it is selected
 * and when it is not.
 */
class TabEntity(
    val title: String,
    val selectedIcon: Int,
    val unSelectedIcon: Int
) : CustomTabEntity {
    /**
     * CommonTabLayout reads these three getters to draw each tab; the icons are resource ids.
     */
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}

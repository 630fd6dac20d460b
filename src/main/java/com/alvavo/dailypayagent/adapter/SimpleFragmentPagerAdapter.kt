/*
 * Hands a fixed list of fragments and their page titles to a ViewPager, and only the visible
 * fragment is moved to the resumed state.
 */
package com.alvavo.dailypayagent.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

open class SimpleFragmentPagerAdapter(
    fm: FragmentManager,
    private val fragments: ArrayList<Fragment>,
    private val titles: Array<String>
) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    init {//必须要求fragment的数量跟页面标题的数量相同
        if (titles.size != fragments.size) throw IllegalArgumentException("Fragments and titles list size must match!")
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }


    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * The position is not checked here, and the init check keeps titles as long as fragments when
     * the adapter is built.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    /**
     * FragmentPagerAdapter tags each attached fragment with this id. Basing it on the fragment
     * instance rather than on the position ties the id to that fragment.
     */
    override fun getItemId(position: Int): Long {
        return fragments[position].hashCode().toLong()
    }
}

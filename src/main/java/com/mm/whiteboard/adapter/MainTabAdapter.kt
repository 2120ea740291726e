/*
 * Supplies pages to a ViewPager through FragmentStatePagerAdapter, which calls getItem for the
 * fragment at a position and getCount for the number of pages.
 */
package com.mm.whiteboard.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * 主界面TAB适配器
 */
class MainTabAdapter protected constructor(fm: FragmentManager): FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        TODO("Not yet implemented")
    }

    override fun getCount(): Int {
        TODO("Not yet implemented")
    }
}

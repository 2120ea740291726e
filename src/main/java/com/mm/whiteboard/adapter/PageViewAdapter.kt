/*
 * Pages a ViewPager through a fixed list of views, adding each view to the container on demand and
 * removing it when its page is destroyed.
 */
package com.mm.whiteboard.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * 简单的ViewPager适配器
 */
class PageViewAdapter<T : View> constructor(mList: List<T>) : PagerAdapter() {

    val views = mList

    /**
     * instantiateItem returns the view itself as the page key, so identity comparison matches it.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(views.get(position))
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views.get(position)
        container.addView(view)
        return view
    }
}

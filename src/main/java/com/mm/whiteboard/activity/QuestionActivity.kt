/*
 * Hosts two question-bank pages, favorites and online, in a ViewPager2 whose tab labels come from
 * titles through TabLayoutMediator. Swiping is disabled, so pages change only by tapping tabs.
 */
package com.mm.whiteboard.activity

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.mm.whiteboard.common.BaseActivity
import com.mm.whiteboard.databinding.ActivityQuestionBinding
import com.mm.whiteboard.fragment.FavoriteQuestionFragment
import com.mm.whiteboard.fragment.OnlineQuestionFragment

class QuestionActivity : BaseActivity() {
    private val titles = listOf("题库收藏夹", "在线题库")
    /**
     * This list is filled in initView in the same order as titles, and each position indexes both
     * lists, so the two must stay the same length.
     */
    private val fragments = ArrayList<Fragment>()

    private val binding by lazy {
        ActivityQuestionBinding.inflate(layoutInflater)
    }

    override fun createContentView(): View {
        return binding.root
    }

    override fun initView() {
        fragments.add(FavoriteQuestionFragment())
        fragments.add(OnlineQuestionFragment())
        // -1 is ViewPager2's default value, meaning no explicit offscreen page limit.
        binding.viewPager.offscreenPageLimit = -1
        binding.viewPager.adapter = object : FragmentStateAdapter(supportFragmentManager, lifecycle) {
            // Returns the instances held in fragments instead of creating new ones on each call.
            override fun createFragment(position: Int): Fragment = fragments[position]
            override fun getItemCount(): Int = titles.size
        }

        // 禁止用户左右滑动ViewPager2
        binding.viewPager.isUserInputEnabled = false

        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }

    override fun initListener() {
    }

    override fun initData() {
        binding.textView.setOnClickListener {
            finish()
        }
    }
}

/*
 * Lets the user pick one node from a tree of up to three levels, either chapters or knowledge
 * points depending on the launch type, and returns the choice to the caller. initData loads the
 * top level into the first of three RecyclerView pages in a tabbed ViewPager. Each item tap marks
 * that node selected, loads its children into the next page and moves to it, or ends the activity
 * with the node's id and a slash-joined path name once a node has no children. The tab listener
 * keeps the user off pages whose list has not been filled yet.
 */
package com.mm.whiteboard.activity

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ext.launch
import app.network.ApiClient
import app.screenrecord.callback.ItemClickListener
import com.google.android.material.tabs.TabLayout
import com.mm.whiteboard.adapter.PageViewAdapter
import com.mm.whiteboard.adapter.TreeListAdapter
import com.mm.whiteboard.common.BaseActivity
import com.mm.whiteboard.databinding.ActivityTreeSelectBinding
import com.mm.whiteboard.entity.TreeNode

class TreeCheckActivity : BaseActivity() {

    private val binding by lazy {
        ActivityTreeSelectBinding.inflate(layoutInflater)
    }

    private lateinit var tabLayout: TabLayout

    private lateinit var viewPager: androidx.viewpager.widget.ViewPager

    /**
     * Zero selects the chapter tree; any other value selects the knowledge tree, and the same test
     * chooses the toolbar title in initView.
     */
    private val type by lazy {
        intent.getIntExtra("extras.type", 0)
    }

    private var oneList: List<TreeNode>? = null

    private lateinit var oneListAdapter: TreeListAdapter

    /**
     * Index of the selected item in oneList, or -1 while nothing is selected; twoSelected follows
     * the same rule for twoList.
     */
    private var oneSelected = -1

    private var twoList: List<TreeNode>? = null

    private lateinit var twoListAdapter: TreeListAdapter

    private var twoSelected = -1

    private var threeList: List<TreeNode>? = null

    private lateinit var threeListAdapter: TreeListAdapter

    override fun createContentView(): View {
        return binding.root
    }

    override fun initData() {
        val editionId = intent.getIntExtra("extras.edtion.id", 0)
        val gradeId = intent.getIntExtra("extras.grade.id", 0)
        val phraseId = intent.getIntExtra("extras.phrase.id", 0)
        val subjectId = intent.getIntExtra("extras.subject.id", 0)
        // Missing extras default to 0 and are sent to the server unchanged.
        if (type == 0) {
            loadChapterData(editionId, gradeId, phraseId, subjectId)
        } else {
            loadKnowledgeData(phraseId, subjectId)
        }
    }

    override fun initListener() {
    }

    override fun initView() {
        binding.let {
            setSupportActionBar(it.toolbar)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                title = if (type == 0) "选择章节" else "选择知识点"
            }
            tabLayout = it.tabLayout
            viewPager = it.canScrollViewPager
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener)

        //设置三个标签分别显示的内容
        val tabContents = ArrayList<RecyclerView>()
        val firstContent = RecyclerView(this)
        val secondContent = RecyclerView(this)
        val thirdContent = RecyclerView(this)

        tabContents.add(firstContent)
        tabContents.add(secondContent)
        tabContents.add(thirdContent)

        //实例化适配器
        val pagerAdapter = PageViewAdapter(tabContents)
        viewPager.adapter = pagerAdapter //填充适配器
        // The tabs are created from the pager's pages here, so the first tab's text must be set
        // after this call to survive.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.getTabAt(0)?.text = "请选择"

        with(firstContent) {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutManager = LinearLayoutManager(this@TreeCheckActivity)
            oneListAdapter = TreeListAdapter(layoutInflater, oneClickListener)
            adapter = oneListAdapter
        }

        with(secondContent) {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutManager = LinearLayoutManager(this@TreeCheckActivity)
            twoListAdapter = TreeListAdapter(layoutInflater, twoClickListener)
            adapter = twoListAdapter
        }

        with(thirdContent) {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutManager = LinearLayoutManager(this@TreeCheckActivity)
            threeListAdapter = TreeListAdapter(layoutInflater, threeClickListener)
            adapter = threeListAdapter
        }

    }

    private fun loadChapterData(editionId: Int, gradeId: Int, phraseId: Int, subjectId: Int) {
        launch {
            val resp = ApiClient.apiService.getChapterTreeList(editionId, gradeId, phraseId, subjectId)
            // Both loaders touch oneListAdapter when the response arrives, so initView must
            // already have created it; an empty or null list only shows a toast and leaves the
            // first page empty.
            if (resp.isSuccess) {
                if (null == resp.data || resp.data.isEmpty()) {
                    showToast("暂无数据")
                } else {
                    oneList = resp.data
                    oneListAdapter.nodes = oneList
                }
            } else {
                showToast(resp.msg)
            }
        }
    }

    private fun loadKnowledgeData(phraseId: Int, subjectId: Int) {
        launch {
            val resp = ApiClient.apiService.getKnowledgeLevelTree(phraseId, subjectId)
            if (resp.isSuccess) {
                if (null == resp.data || resp.data.isEmpty()) {
                    showToast("暂无数据")
                } else {
                    // Knowledge nodes are converted with toTreeNode so all three pages work with
                    // the same TreeNode type.
                    oneList = resp.data.map { it.toTreeNode() }.toList()
                    oneListAdapter.nodes = oneList
                }
            } else {
                showToast(resp.msg)
            }
        }
    }

    private val oneClickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            // Tapping the already selected item keeps the current lower levels and only moves to
            // the second page.
            if (oneSelected == position) {
                viewPager.setCurrentItem(1, true)
                return
            }

            if (oneSelected != -1) {
                oneList?.get(oneSelected)?.isSelect = false
                oneListAdapter.notifyItemChanged(oneSelected)
            }
            oneSelected = position
            oneList?.get(oneSelected)?.isSelect = true
            oneListAdapter.notifyItemChanged(oneSelected)
            // This clears the flag on the old second-level selection before twoList is replaced;
            // getOrNull returns null when twoSelected is -1, so nothing is touched in that case.
            twoList?.getOrNull(twoSelected)?.isSelect = false
            twoList = oneList?.get(oneSelected)?.children
            // A leaf at the top level is returned straight away with no path prefix.
            if (twoList.isNullOrEmpty()) {
                val tree = oneList?.get(oneSelected)
                finishWithResult(tree)
                return
            }
            twoListAdapter.nodes = twoList
            tabLayout.getTabAt(1)?.text = oneList?.get(oneSelected)?.name
            viewPager.setCurrentItem(1, true)
            // A new top-level choice clears the third tab and sets threeList to null, so the tab
            // listener blocks page three until a second-level item is picked again.
            tabLayout.getTabAt(2)?.text = null
            threeList = null
            twoSelected = -1

        }
    }

    private val twoClickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            // Tapping the same second-level item again only moves to the third page.
            if (twoSelected == position) {
                viewPager.setCurrentItem(2, true)
                return
            }
            if (twoSelected != -1) {
                twoList?.get(twoSelected)?.isSelect = false
                twoListAdapter.notifyItemChanged(twoSelected)
            }
            twoSelected = position
            twoList?.get(twoSelected)?.isSelect = true
            twoListAdapter.notifyItemChanged(twoSelected)
            threeList = twoList?.get(twoSelected)?.children
            if (threeList.isNullOrEmpty()) {
                // The prefix holds the parent's name; for example, a parent named "Unit 1" and
                // this leaf named "Lesson 2" give a returned name of "Unit 1/Lesson 2".
                val prefix = (oneList?.get(oneSelected)?.name ?: "") + "/"
                val tree = twoList?.get(twoSelected)
                finishWithResult(tree, prefix)

                return
            }
            threeListAdapter.nodes = threeList
            tabLayout.getTabAt(2)?.text = twoList?.get(twoSelected)?.name
            viewPager.setCurrentItem(2, true)
        }
    }

    private val threeClickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            // Names from both upper levels build the path, so the result reads "A/B/C" for a
            // third-level item C under B under A.
            val prefix =
                "${oneList?.get(oneSelected)?.name ?: ""}/${twoList?.get(twoSelected)?.name ?: ""}/"
            val tree = threeList?.get(position)
            finishWithResult(tree, prefix)
        }
    }

    /**
     * The id and the full path name go back under the keys chapterId and chapterName; with a null
     * node the result is still RESULT_OK but carries no extras.
     */
    private fun finishWithResult(tree: TreeNode?, prefix: String = "") {
        val intent = Intent().apply {
            tree?.apply {
                putExtra("chapterId", id)
                putExtra("chapterName", prefix + name)
            }
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        // Position of the last tab the guard allowed, used to jump back when a blocked tab is
        // chosen.
        private var lastPosition = 0
        override fun onTabReselected(tab: TabLayout.Tab) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            // Block switching to a level whose list has not been filled yet
            when (tab.position) {
                // A null list means that level has not been reached, so the previous tab is
                // reselected and lastPosition stays unchanged; that reselection calls this method
                // again with an allowed position.
                1 -> if (twoList == null) {
                    tabLayout.getTabAt(lastPosition)?.select()
                    return
                }
                2 -> if (threeList == null) {
                    tabLayout.getTabAt(lastPosition)?.select()
                    return
                }
            }
            lastPosition = tab.position
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up button closes the screen without calling setResult, so the caller gets the
            // default cancelled result.
            android.R.id.home -> finish()
        }
        return true
    }
}

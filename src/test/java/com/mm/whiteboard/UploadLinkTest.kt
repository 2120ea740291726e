/*
 * Robolectric tests of linking an uploaded video to a chapter or to a knowledge point through
 * UploadVideoActivity, reached from the video list or started directly. pick() does what a tap in
 * a MaterialSpinner does: it sets the index, then calls the listener the screen registered, read
 * from a private field. waitItems() waits until a spinner holds exactly the items loaded from the
 * backend. refuses() taps submit and checks the toast naming the first unmet choice, so the tests
 * fill the form in order and see each refusal move on. pickLeaf() drives TreeCheckActivity through
 * three levels and feeds its result back. Each test ends by checking the link the backend recorded
 * and the video's upload flag.
 */
package com.mm.whiteboard

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.jaredrummler.materialspinner.MaterialSpinner
import com.mm.whiteboard.R
import com.mm.whiteboard.activity.MineRecordActivity
import com.mm.whiteboard.activity.TreeCheckActivity
import com.mm.whiteboard.activity.UploadVideoActivity
import com.mm.whiteboard.adapter.MineVideoAdapter
import com.mm.whiteboard.adapter.PageViewAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class UploadLinkTest {
    private val backend get() = TestSupport.backend

    @Before
    fun setUp() = TestSupport.signIn()

    /** Selects item [i] as a tap in the spinner's list does: the index, then the listener the screen set. */
    private fun MaterialSpinner.pick(i: Int) {
        selectedIndex = i
        // The listener's id argument is simply the index widened to a Long, and the item passed is
        // the one at that index.
        ReflectionHelpers.getField<MaterialSpinner.OnItemSelectedListener<Any>>(this, "onItemSelectedListener")
            .onItemSelected(this, i, i.toLong(), getItems<Any>()[i])
    }

    /**
     * Compares the whole item list, so both order and exact text must match.
     */
    private fun MaterialSpinner.waitItems(vararg items: String) = TestSupport.waitFor { getItems<Any>() == items.toList() }

    private fun row(rv: RecyclerView, pos: Int): View {
        rv.scrollToPosition(pos)
        TestSupport.waitFor { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun Activity.refuses(toast: String) {
        findViewById<View>(R.id.button).performClick()
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }

    /** Walks the picker opened by [upload] to the third-level leaf at [path] and hands its result back. */
    private fun pickLeaf(upload: Activity, vararg path: Int, tree: List<String>): String {
        upload.findViewById<View>(R.id.caption_text).performClick()
        val req = shadowOf(upload).nextStartedActivityForResult
        // The upload screen asks for the picker with request code 666, and the result is fed back
        // under the same intent.
        assertEquals(666, req.requestCode)
        val picker = Robolectric.buildActivity(TreeCheckActivity::class.java, req.intent).setup().get()
        val tabs = picker.findViewById<TabLayout>(R.id.tab_bar)
        val pager = picker.findViewById<ViewPager>(R.id.view_pager)
        // The pager holds one RecyclerView per tree level: index 0 for the top level, then 1 and
        // 2.
        val lists = (pager.adapter as PageViewAdapter<*>).views.map { it as RecyclerView }
        // Waits for the top level to load, then checks its titles in order against tree.
        TestSupport.waitFor { lists[0].adapter!!.itemCount == tree.size }
        assertEquals(tree, tree.indices.map { row(lists[0], it).findViewById<TextView>(R.id.title).text.toString() })
        tabs.getTabAt(1)!!.select()
        // Tapping a deeper tab before a parent is chosen leaves the first tab selected.
        assertEquals(0, tabs.selectedTabPosition)
        row(lists[0], path[0]).performClick()
        // Choosing a node loads its children and moves the pager to the next level.
        assertEquals(1, pager.currentItem)
        tabs.getTabAt(2)!!.select()
        // Once the second level is chosen, the third tab can be opened and only the second stays
        // selected.
        assertEquals(1, tabs.selectedTabPosition)
        row(lists[1], path[1]).performClick()
        assertEquals(2, pager.currentItem)
        row(lists[2], path[2]).performClick()
        // Choosing a third-level leaf finishes the picker with the chosen path as its result.
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker).resultIntent
        shadowOf(upload).receiveResult(req.intent, shadowOf(picker).resultCode, result)
        // The caption shows the returned chapterName, the three titles joined by slashes.
        assertEquals(result.getStringExtra("chapterName"), upload.findViewById<TextView>(R.id.caption_text).text.toString())
        return result.getStringExtra("chapterName")!!
    }

    @Test
    fun chapterLinkRefusesUnmetChoicesThenMarksMineRow() {
        val id = TestSupport.newVideo()
        val mine = Robolectric.buildActivity(MineRecordActivity::class.java).setup().get()
        val rv = mine.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits for the new video's id rather than a row count, then finds its position in the
        // adapter.
        TestSupport.waitFor { (rv.adapter as MineVideoAdapter).data.any { it.videoId == id } }
        val pos = (rv.adapter as MineVideoAdapter).data.indexOfFirst { it.videoId == id }
        row(rv, pos).findViewById<View>(R.id.upload_icon).performClick()
        // The personal option starts the upload screen with the video id as an extra.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_personal).performClick()
        val open = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(UploadVideoActivity::class.java.name, open.component!!.className)
        assertEquals(id, open.getLongExtra("extras.video.id", 0))

        val up = Robolectric.buildActivity(UploadVideoActivity::class.java, open).setup().get()
        val edition = up.findViewById<MaterialSpinner>(R.id.spinner_2)
        val grade = up.findViewById<MaterialSpinner>(R.id.third_spinner)
        // The edition spinner stays hidden until a link way is chosen.
        assertEquals(View.GONE, edition.visibility)
        up.refuses("请选择关联方式")
        // Index 0 is the chapter way: the edition and grade spinners appear, and the second label
        // switches to the chapter text.
        up.findViewById<MaterialSpinner>(R.id.first_spinner).pick(0)
        assertTrue(edition.visibility == View.VISIBLE && grade.visibility == View.VISIBLE)
        assertEquals("章节", up.findViewById<TextView>(R.id.label_two).text.toString())
        val subject = up.findViewById<MaterialSpinner>(R.id.spinner_1)
        // Subjects load from the backend; until one is chosen, submit is refused with the subject
        // toast.
        subject.waitItems("语文", "数学", "英语")
        up.refuses("请选择科目")
        subject.pick(1)
        // Picking the second subject loads its editions, and the edition then becomes the unmet
        // choice.
        edition.waitItems("人教版", "北师大版")
        up.refuses("请选择版本")
        edition.pick(0)
        grade.waitItems("七年级上册", "七年级下册")
        up.refuses("请选择学册")
        grade.pick(0)
        // After the book, the stage spinner must be set, and then the chapter itself.
        up.refuses("请选择学段")
        up.findViewById<MaterialSpinner>(R.id.spinner).pick(1)
        up.refuses("请选择章节或知识点")

        // Path 0, 1, 2 picks the first chapter, its second section, and that section's third leaf.
        assertEquals("第一章 有理数/1.2 有理数/绝对值",
            pickLeaf(up, 0, 1, 2, tree = listOf("第一章 有理数", "第二章 整式的加减")))
        up.findViewById<View>(R.id.button).performClick()
        TestSupport.waitFor { up.isFinishing }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1, backend.uploadFlag(id))
        val link = backend.links().last().asJsonObject
        // linkWay is the first spinner's index plus one: 1 here after pick(0), 2 in the knowledge
        // test after pick(1).
        assertEquals(listOf(id, 1L, 2L, 2123L, 7L), listOf("videoId", "linkWay", "subjectId", "chapterId", "bookId").map { link[it].asLong })
        // The list screen updates the row's badge once the upload finishes.
        TestSupport.waitFor { row(rv, pos).findViewById<View>(R.id.uploaded).visibility == View.VISIBLE }
    }

    @Test
    fun knowledgeLinkNeedsNoEditionAndSendsKnowledgePoint() {
        val id = TestSupport.newVideo()
        // Started directly with the video id extra, so no list screen is involved.
        val up = Robolectric.buildActivity(UploadVideoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity::class.java).putExtra("extras.video.id", id)).setup().get()
        up.findViewById<MaterialSpinner>(R.id.first_spinner).pick(1)
        // The knowledge way keeps the edition spinner hidden, and after the subject only the stage
        // is refused.
        assertEquals(View.GONE, up.findViewById<View>(R.id.spinner_2).visibility)
        assertEquals("知识点", up.findViewById<TextView>(R.id.label_two).text.toString())
        up.findViewById<MaterialSpinner>(R.id.spinner_1).apply { waitItems("语文", "数学", "英语"); pick(1) }
        up.refuses("请选择学段")
        up.findViewById<MaterialSpinner>(R.id.spinner).pick(1)

        // Path 0, 1, 1 reaches a third-level leaf in the knowledge tree.
        assertEquals("数与式/整式/乘法公式", pickLeaf(up, 0, 1, 1, tree = listOf("数与式", "方程与不等式")))
        up.findViewById<View>(R.id.button).performClick()
        TestSupport.waitFor { up.isFinishing }
        val link = backend.links().last().asJsonObject
        // A knowledge link sends knowledgeBasicId with linkWay 2 instead of chapter and book ids.
        assertEquals(listOf(id, 2L, 8222L), listOf("videoId", "linkWay", "knowledgeBasicId").map { link[it].asLong })
        assertEquals(1, backend.uploadFlag(id))
    }
}

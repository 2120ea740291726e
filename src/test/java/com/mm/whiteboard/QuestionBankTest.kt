/*
 * Robolectric tests of picking questions in QuestionActivity for the whiteboard, and of the list
 * after a failed refresh. The first test opens the picker from the board's menu, once choosing
 * from the paged list and once by number search, and checks that each returned image URL adds one
 * photo record to the current page. The second stops the backend, refreshes, and checks that the
 * list is emptied and the activity stays open. It then restarts the backend on the same port so
 * later tests still reach it. Storage, camera and audio permissions are granted before each test.
 */
package com.mm.whiteboard

import android.Manifest.permission.*
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.mm.whiteboard.activity.QuestionActivity
import com.mm.whiteboard.activity.WhiteBoardActivity
import com.mm.whiteboard.bean.StrokeRecord
import com.mm.whiteboard.fragment.WhiteBoardFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.mm.whiteboard.stub.FakeBackend
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.net.URI
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuestionBankTest {
    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO)
        TestSupport.signIn()
    }

    /** Also lets animations and delayed posts run. */
    private fun waitFor(done: () -> Boolean) =
        TestSupport.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    private fun search(q: Activity, text: String, toast: String?) {
        // Resetting keeps an identical toast from an earlier search from satisfying the wait.
        ShadowToast.reset()
        // The search is triggered by the keyboard's search action, not by a button.
        q.findViewById<EditText>(R.id.editText).run { setText(text); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        // With null the caller waits on the screen itself, since a successful search shows no
        // toast.
        if (toast != null) waitFor { ShadowToast.getTextOfLatestToast() == toast }
    }

    @Test
    fun favouritesSearchAndPictureOnBoard() {
        val board = Robolectric.buildActivity(WhiteBoardActivity::class.java).setup().get()
        val f = board.supportFragmentManager.fragments.filterIsInstance<WhiteBoardFragment>().single()
        // Counts photo records on the fragment's current page; each accepted question adds exactly
        // one.
        val photos = { f.sketchDataList[f.currentPage].records.count { it.type == StrokeRecord.TYPE_PHOTO } }
        fun pick(choose: (QuestionActivity) -> Unit) {
            f.moreButton.performClick()
            f.menuPanel.findViewById<View>(R.id.open_question).performClick()
            // The board starts the picker for a result. The intent is replayed into a real
            // QuestionActivity, and that activity's result intent is fed back to the board.
            val started = shadowOf(board).nextStartedActivityForResult.intent
            assertEquals(QuestionActivity::class.java.name, started.component!!.className)
            val q = Robolectric.buildActivity(QuestionActivity::class.java, started).setup().get()
            choose(q)
            assertTrue(q.isFinishing)
            shadowOf(board).receiveResult(started, Activity.RESULT_OK, shadowOf(q).resultIntent)
        }
        val url = TestSupport.backend.url() + "files/questions/"

        pick { q ->
            val rv = q.findViewById<RecyclerView>(R.id.recycler_view)
            val refresh = q.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            // The first page holds 10 rows and load-more is still enabled, read through the
            // private mEnableLoadMore field.
            waitFor { rv.adapter?.itemCount == 10 }
            val more = { ReflectionHelpers.getField<Boolean>(refresh, "mEnableLoadMore") }
            assertTrue(more())
            assertTrue(refresh.autoLoadMore())
            // One load-more brings the total to 13, after which the screen turns load-more off.
            waitFor { rv.adapter!!.itemCount == 13 }
            assertFalse(more())
            // Position 11 lies on the second page, so choosing it proves loaded rows are
            // clickable; its URL ends in 5012.png.
            rv.scrollToPosition(11)
            waitFor { rv.findViewHolderForAdapterPosition(11) != null }
            val row = rv.findViewHolderForAdapterPosition(11)!!.itemView
            assertEquals("解答题", row.findViewById<TextView>(R.id.textTitle).text)
            row.performClick()
            assertEquals(url + "5012.png", shadowOf(q).resultIntent.getStringExtra("question_result"))
        }
        waitFor { photos() == 1 }

        pick { q ->
            q.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
            waitFor { q.findViewById<EditText>(R.id.editText)?.isShown == true }
            // A blank query and an unknown number each give their own toast, while 5003 shows an
            // image instead.
            search(q, " ", "请输入题目编号")
            search(q, "4999", "未找到相关数据")
            search(q, "5003", null)
            val image = q.findViewById<View>(R.id.image_view)
            waitFor { image.visibility == View.VISIBLE }
            image.performClick()
            assertEquals(url + "5003.png", shadowOf(q).resultIntent.getStringExtra("question_result"))
        }
        waitFor { photos() == 2 }
    }

    @Test
    fun failedRefreshLeavesNoStaleRows() {
        val q = Robolectric.buildActivity(QuestionActivity::class.java).setup().get()
        val rv = q.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { rv.childCount > 0 }
        // The port is kept so the restarted backend has the URL that the app's ApiClient already
        // uses.
        val port = URI(TestSupport.backend.url()).port
        TestSupport.backend.stop()
        try {
            q.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
            waitFor { ShadowToast.getTextOfLatestToast() == "网络请求失败" }
            (0 until rv.childCount).forEach { rv.getChildAt(it).performClick() }
            assertEquals(0, rv.childCount)
            assertFalse(q.isFinishing)
        } finally {
            // Restarted in finally, so a failed assertion still leaves the shared backend running.
            TestSupport.backend = FakeBackend.start(port)
        }
    }
}

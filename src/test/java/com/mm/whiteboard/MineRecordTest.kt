/*
 * Robolectric tests for MineRecordActivity's video list, run against the shared backend that
 * TestSupport starts and signs into before each test. open() builds the screen and waits until the
 * adapter holds as many rows as the backend lists for userId 1, so later lookups see the complete
 * list. row() scrolls a video's row into view and checks its title against the backend's name, and
 * marked() reads that row's uploaded badge. The tests compare every badge with the backend's
 * uploadFlag, follow a play click into VideoPlayerActivity, and drive the question-id popup
 * through to a recorded link.
 */
package com.mm.whiteboard

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mm.whiteboard.R
import com.mm.whiteboard.activity.MineRecordActivity
import com.mm.whiteboard.activity.VideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MineRecordTest {
    /**
     * Kept so shadowOf(app) can read the activities and popup windows the screen starts.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val backend get() = TestSupport.backend

    @Before
    fun setUp() = TestSupport.signIn()

    private fun open(): RecyclerView {
        val rv = Robolectric.buildActivity(MineRecordActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.recycler_view)
        // Only videos whose userId is 1 are counted, and the wait needs an exact match, so it
        // times out after TestSupport's 10 s if the screen lists any other set.
        val n = backend.videos().count { it.asJsonObject["userId"].asLong == 1L }
        TestSupport.waitFor { rv.adapter!!.itemCount == n }
        return rv
    }

    private fun row(rv: RecyclerView, id: Long): View {
        val name = backend.videos().first { it.asJsonObject["videoId"].asLong == id }.asJsonObject["videoName"].asString
        // The position is looked up by videoId because the adapter's order need not match the
        // backend's; an unknown id gives -1, and the wait below then times out.
        val pos = (rv.adapter as com.mm.whiteboard.adapter.MineVideoAdapter).data.indexOfFirst { it.videoId == id }
        rv.scrollToPosition(pos)
        // The scroll is laid out on the main looper, so the view holder exists only after waitFor
        // has idled it.
        TestSupport.waitFor { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
            .also { assertEquals(name, it.findViewById<TextView>(R.id.title).text.toString()) }
    }

    private fun marked(rv: RecyclerView, id: Long) = row(rv, id).findViewById<View>(R.id.uploaded).visibility == View.VISIBLE

    @Test
    fun listsVideosWithMarksAndPlaysFromDetail() {
        val fresh = TestSupport.newVideo()
        val rv = open()
        backend.videos().map { it.asJsonObject }.filter { it["userId"].asLong == 1L }.forEach {
            // For every listed video, the badge must be visible exactly when uploadFlag is 1.
            assertEquals(it["uploadFlag"].asInt == 1, marked(rv, it["videoId"].asLong))
        }
        assertTrue(marked(rv, 1002))
        // A video just made by newVideo has no link yet, so its badge stays hidden.
        assertFalse(marked(rv, fresh))

        row(rv, 1002).findViewById<View>(R.id.play).performClick()
        // The click posts the start, so the wait idles the looper until an intent is queued;
        // nextStartedActivity then removes it from the queue.
        TestSupport.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val play = shadowOf(app).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, play.component!!.className)
        // The path is the backend's base URL plus files/videos/ and the video id with .mp4.
        assertEquals(backend.url() + "files/videos/1002.mp4", play.getStringExtra("VIDEO_PATH"))
        assertEquals("数轴与绝对值", play.getStringExtra("VIDEO_NAME"))
    }

    @Test
    fun uploadWithQuestionIdNeedsAnIdThenMarksRow() {
        val id = TestSupport.newVideo()
        val rv = open()
        row(rv, id).findViewById<View>(R.id.upload_icon).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_question).performClick()
        // Advances the main looper clock by 600 ms so delayed posts from the dialog click run
        // before latestPopupWindow is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        val ok = popup.contentView.findViewById<View>(R.id.btnOk)
        // OK with an empty id field must toast a prompt and leave the popup open.
        ok.performClick()
        assertEquals("请输入题目id", ShadowToast.getTextOfLatestToast())
        assertTrue(popup.isShowing)

        popup.contentView.findViewById<EditText>(R.id.etQuestionId).setText("5003")
        ok.performClick()
        // With an id typed in, OK closes the popup and the upload runs.
        assertFalse(popup.isShowing)
        TestSupport.waitFor { marked(rv, id) }
        assertEquals(1, backend.uploadFlag(id))
        val link = backend.links().last().asJsonObject
        assertEquals(id, link["videoId"].asLong)
        // A question link is recorded with type 2 and carries the typed id 5003.
        assertEquals(2, link["type"].asInt)
        assertEquals(5003L, link["questionId"].asLong)
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
    }
}

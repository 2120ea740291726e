/*
 * Tests the local recordings screen, which lists video files from FileUtils.getMoviesDir. It
 * covers playing a file, deleting one row, multi-select deletion across recycled rows, and
 * uploading to the fake backend. setUp signs in, clears the remembered uploads in
 * "sp_upload_files" and recreates the directory with a.mp4 and b.mp4. The screen works
 * asynchronously, so checks go through TestSupport.waitFor, and row finds the visible row by its
 * title text. The upload tests compare the backend's video count before and after, and read the
 * preference to see which files the app remembers as uploaded.
 */
package com.mm.whiteboard

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.FileUtils
import app.media.SharedPrefs
import com.mm.whiteboard.R
import com.mm.whiteboard.activity.LocalRecordActivity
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
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LocalRecordTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var a: File
    private lateinit var b: File

    @Before
    fun setUp() {
        TestSupport.signIn()
        SharedPrefs.remove("sp_upload_files")
        val dir = FileUtils.getMoviesDir(app).apply { deleteRecursively(); mkdirs() }
        // The 20 000 bytes cycle through every byte value, so the byte-for-byte check after
        // uploading is meaningful.
        a = File(dir, "a.mp4").apply { writeBytes(ByteArray(20_000) { it.toByte() }) }
        b = File(dir, "b.mp4").apply { writeText("b") }
    }

    private fun open(): RecyclerView {
        val rv = Robolectric.buildActivity(LocalRecordActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.rvFileList)
        // The list loads asynchronously; both files must be listed before the test continues.
        TestSupport.waitFor { rv.adapter!!.itemCount == 2 }
        return rv
    }

    /** The row showing [f], laid out. */
    private fun row(rv: RecyclerView, f: File): View {
        // Set inside the wait predicate when a child row's title equals the file name; the wait
        // ends only once such a row is laid out.
        lateinit var v: View
        TestSupport.waitFor {
            (0 until rv.childCount).map { rv.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.title).text.toString() == f.name }?.also { v = it } != null
        }
        return v
    }

    private fun View.vis(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun listsPlaysAndDeletes() {
        val rv = open()
        row(rv, a).findViewById<View>(R.id.play).performClick()
        val play = shadowOf(app).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, play.component!!.className)
        assertEquals(a.absolutePath, play.getStringExtra("VIDEO_PATH"))
        assertEquals("a.mp4", play.getStringExtra("VIDEO_NAME"))

        // On b's row, vip_icon deletes the file; a must stay.
        row(rv, b).findViewById<View>(R.id.vip_icon).performClick()
        TestSupport.waitFor { rv.adapter!!.itemCount == 1 }
        assertFalse(b.exists())
        assertTrue(a.exists())
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun selectModeDeletesOnlyTickedRows() {
        // The 28 extra files make 30 in all, more rows than fit, so scrolling later recycles
        // views.
        repeat(28) { File(a.parentFile, "c$it.mp4").writeText("c") }
        val activity = Robolectric.buildActivity(LocalRecordActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvFileList)
        TestSupport.waitFor { rv.findViewHolderForAdapterPosition(0) != null }
        // tvCheck enters select mode. Pressing tvDelete with nothing ticked only toasts, so all 30
        // files remain.
        activity.findViewById<View>(R.id.tvCheck).performClick()
        activity.findViewById<View>(R.id.tvDelete).performClick()
        assertEquals("请选择需要删除的文件", ShadowToast.getTextOfLatestToast())
        assertEquals(30, a.parentFile!!.list()!!.size)

        // Waits until the first row is rebound with its checkbox visible.
        TestSupport.waitFor { rv.findViewHolderForAdapterPosition(0)!!.itemView.vis(androidx.appcompat.R.id.checkbox) }
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        val name = first.findViewById<TextView>(R.id.title).text.toString()
        first.findViewById<View>(androidx.appcompat.R.id.checkbox).performClick()
        // recycled rows must not carry the tick over to other files
        repeat(30) { rv.scrollBy(0, 100) }
        activity.findViewById<View>(R.id.tvDelete).performClick()
        // Only the ticked file is deleted, leaving 29 rows and 29 files. A tick carried to a
        // recycled row would remove more.
        TestSupport.waitFor { rv.adapter!!.itemCount == 29 }
        assertFalse(File(a.parentFile, name).exists())
        assertEquals(29, a.parentFile!!.list()!!.size)
        // After the deletion the test expects tvMine to be visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvMine).visibility)
    }

    @Test
    fun uploadMarksRowRemembersFileAndAddsVideo() {
        val before = TestSupport.backend.videos().size()
        val rv = open()
        row(rv, a).findViewById<View>(R.id.upload_icon).performClick()
        // Waits for both the row's uploaded mark and the backend's new video, since either alone
        // could appear before the other.
        TestSupport.waitFor { row(rv, a).vis(R.id.uploaded) && TestSupport.backend.videos().size() == before + 1 }
        val r = row(rv, a)
        assertFalse(r.vis(R.id.upload_icon))
        assertEquals("100%", r.findViewById<TextView>(R.id.tv_percent).text.toString())
        // Uploaded files are remembered as a JSON array of names.
        assertEquals("[\"a.mp4\"]", SharedPrefs.get("sp_upload_files", ""))
        val v = TestSupport.backend.videos().last().asJsonObject
        // The backend gets the name without the ".mp4" extension.
        assertEquals("a", v["videoName"].asString)
        // The bytes stored at the returned videoUrl must equal the local file.
        assertTrue(a.readBytes().contentEquals(TestSupport.backend.file(v["videoUrl"].asString)))

        // A fresh screen reads the stored list, so a stays marked and b still offers the upload
        // icon.
        val again = open()
        assertTrue(row(again, a).vis(R.id.uploaded))
        assertTrue(row(again, b).vis(R.id.upload_icon))
    }

    @Test
    fun refusedAddVideoLeavesFileNotUploaded() {
        // Enlarged to 4 000 000 bytes so the upload does not finish before the sign-out below.
        a.writeBytes(ByteArray(4_000_000))
        val before = TestSupport.backend.videos().size()
        val rv = open()
        row(rv, a).findViewById<View>(R.id.upload_icon).performClick()
        // one main-looper task at a time, until the answer to createUploadVideo has started the upload
        val looper = shadowOf(Looper.getMainLooper())
        // The loop gives up after 10 seconds: check throws if the "vod-upload" thread never
        // appears.
        val end = System.currentTimeMillis() + 10_000
        while (Thread.getAllStackTraces().keys.none { it.name == "vod-upload" }) {
            check(System.currentTimeMillis() < end)
            // Runs one task at a time, and sleeps 5 ms when the queue is idle so background
            // threads can post their replies. This stops the looper from running past the start of
            // the upload.
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        }
        TestSupport.signOut() // the session ends during the upload, so addVideo is refused
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "上传失败" }
        // After the refused addVideo, the row offers upload again, nothing is remembered and the
        // backend's video count is unchanged.
        assertTrue(row(rv, a).vis(R.id.upload_icon))
        assertEquals("", SharedPrefs.get("sp_upload_files", ""))
        assertEquals(before, TestSupport.backend.videos().size())
    }
}

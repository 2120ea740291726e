/*
 * Robolectric test of browsing server materials from the whiteboard, downloading them into the PDF
 * directory and finding them in the local list. The directory is wiped before each test, so
 * existence checks start from nothing. row() idles the main looper for a second and finds a bound
 * row by its title. download() clicks that row's button, waits for the first toast, checks its
 * text and returns the button so the caller can see whether it is hidden. The test covers a file
 * already present, a full download with progress, a file the server fails to send, and a stream
 * without a length.
 */
package com.mm.whiteboard

import android.Manifest.permission.*
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.FileUtils
import com.mm.whiteboard.activity.MaterialActivity
import com.mm.whiteboard.activity.MaterialRemoteActivity
import com.mm.whiteboard.activity.WhiteBoardActivity
import com.mm.whiteboard.adapter.RemoteMaterialAdapter
import com.mm.whiteboard.fragment.WhiteBoardFragment
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RemoteMaterialsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The test writes and reads files here, so the screens must use the same directory.
     */
    private val dir get() = FileUtils.getPdfDir(app)

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO)
        TestSupport.signIn()
        dir.deleteRecursively()
        dir.mkdirs()
    }

    private fun rv(a: Activity) = a.findViewById<RecyclerView>(R.id.rvFileList)

    /** The shown row titled [name], after layout and animations. */
    private fun row(a: Activity, name: String): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val rv = rv(a)
        // Every adapter position needs a bound holder, which only works while all rows fit on
        // screen; an unbound one throws at the !!.
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.title).text == name }
    }

    private fun download(a: Activity, name: String, toast: String): View {
        ShadowToast.reset()
        row(a, name).findViewById<View>(R.id.download).performClick()
        // Waits for any toast before comparing, so a wrong text fails with that text instead of
        // timing out.
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        return row(a, name).findViewById(R.id.download)
    }

    @Test
    fun listDownloadAndFindLocally() {
        val board = Robolectric.buildActivity(WhiteBoardActivity::class.java).setup().get()
        val f = board.supportFragmentManager.fragments.filterIsInstance<WhiteBoardFragment>().single()
        f.moreButton.performClick()
        f.menuPanel.findViewById<View>(R.id.open_material).performClick()
        val local = Robolectric.buildActivity(MaterialActivity::class.java, shadowOf(board).nextStartedActivityForResult.intent).setup()
        local.get().findViewById<View>(R.id.tvRemote).performClick()
        val started = shadowOf(local.get()).nextStartedActivity
        assertEquals(MaterialRemoteActivity::class.java.name, started.component!!.className)
        val r = Robolectric.buildActivity(MaterialRemoteActivity::class.java, started).setup().get()
        // The backend lists three materials; the third is the image used below.
        TestSupport.waitFor { rv(r).adapter!!.itemCount == 3 }
        assertEquals("2024-03-05 14:00:00", row(r, "期中测试卷").findViewById<TextView>(R.id.time).text)

        // A file named after the title plus .pdf makes the row report it as downloaded without
        // fetching, and hides the button.
        File(dir, "期中测试卷.pdf").writeText("x")
        assertEquals(View.GONE, download(r, "期中测试卷", "已下载").visibility)

        assertEquals(View.GONE, download(r, "七年级数学上册第一章", "下载成功").visibility)
        // With a known content length, the dialog's hint reaches 100 %.
        assertEquals("下载中 : 100 %", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.hint_text).text)
        assertArrayEquals(TestSupport.backend.file("files/materials/chapter1.pdf"), File(dir, "七年级数学上册第一章.pdf").readBytes())

        // the server lists a file it no longer serves: the failure leaves no file behind, so a retry fails again
        val data = (rv(r).adapter as RemoteMaterialAdapter).data
        data[2] = data[2].copy(url = data[2].url.replace("shapes", "gone"))
        // The button stays visible after each failure, so the row can be retried.
        repeat(2) { assertEquals(View.VISIBLE, download(r, "几何图形挂图", "下载失败").visibility) }
        assertFalse(File(dir, "几何图形挂图.png").exists())

        // a server that streams the file without a length: no made-up percentages, success once the stream ends
        val png = TestSupport.backend.file("files/materials/shapes.png")!!
        val chunked = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A length of 0 makes HttpServer send a chunked body with no Content-Length.
        chunked.createContext("/") { ex -> ex.sendResponseHeaders(200, 0); ex.responseBody.use { it.write(png) } }
        chunked.start()
        try {
            data[2] = data[2].copy(url = "http://127.0.0.1:${chunked.address.port}/shapes.png")
            assertEquals(View.GONE, download(r, "几何图形挂图", "下载成功").visibility)
            // Without a length the hint shows no percentage.
            assertEquals("下载中", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.hint_text).text)
            assertArrayEquals(png, File(dir, "几何图形挂图.png").readBytes())
        } finally {
            chunked.stop(0)
        }

        r.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(r.isFinishing)
        // After pausing and resuming, the local list must show the downloaded file, titled with
        // its .pdf extension.
        local.pause().resume()
        assertNotNull(row(local.get(), "七年级数学上册第一章.pdf"))
    }
}

/*
 * Tests MaterialActivity, which lists files from FileUtils.getPdfDir, and how the whiteboard opens
 * a picked file. ShadowPdfRenderer and ShadowPdfPage replace the platform's PdfRenderer, so PDFs
 * are judged only by their header and page markers. The main test opens the list from the board's
 * menu and checks the empty view, titles, times, icons and select-mode deletion. It then picks a
 * PDF, a broken PDF, a PNG and a text file, checking the board's pages and toasts. rows idles the
 * main looper for 100 ms and then maps each visible row by its title.
 */
package com.mm.whiteboard

import android.Manifest.permission.*
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.FileUtils
import com.mm.whiteboard.activity.MaterialActivity
import com.mm.whiteboard.activity.WhiteBoardActivity
import com.mm.whiteboard.bean.StrokeRecord
import com.mm.whiteboard.fragment.WhiteBoardFragment
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

/** The host's PdfRenderer: refuses a file without the PDF header, counts the "/Type /Page" objects of the file and renders a page as a plain fill. */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    /**
     * Filled by Robolectric with the PdfRenderer being shadowed; openPage hands it to each Page it
     * builds.
     */
    @RealObject lateinit var real: PdfRenderer
    private var pages = 0

    @Implementation
    fun __constructor__(fd: ParcelFileDescriptor) {
        // Reads the whole file as ISO-8859-1, so each byte maps to one character and the text
        // checks work on binary content.
        val text = FileInputStream(fd.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF")) throw IOException("file not in PDF format or corrupted")
        // The \b keeps "/Type /Pages" from counting. In a.pdf below, two of the three objects
        // match, so it has 2 pages.
        pages = Regex("/Type /Page\\b").findAll(text).count()
    }

    @Implementation fun getPageCount() = pages

    /**
     * Calls Page's constructor by reflection; ShadowPdfPage's __constructor__ intercepts it.
     */
    @Implementation
    fun openPage(i: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, real), ClassParameter.from(Int::class.javaPrimitiveType, i))

    @Implementation fun close() {}
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfPage {
    @Implementation fun __constructor__(r: PdfRenderer, i: Int) {}
    @Implementation fun getWidth() = 60
    @Implementation fun getHeight() = 80
    /**
     * Ignores the clip and the matrix and fills the whole bitmap blue, so any pixel of a rendered
     * page is blue.
     */
    @Implementation fun render(b: Bitmap, r: Rect?, m: Matrix?, mode: Int) = b.eraseColor(Color.BLUE)
    @Implementation fun close() {}
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfPage::class])
class MaterialsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val dir get() = FileUtils.getPdfDir(app)

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO)
        TestSupport.signIn()
        // The folder is removed so the first open shows the empty view.
        dir.deleteRecursively()
    }

    /**
     * Advances the main looper by 100 ms, so posted work such as list loading runs before rows are
     * read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun rows(a: Activity): Map<String, View> {
        idle()
        val rv = a.findViewById<RecyclerView>(R.id.rvFileList)
        // Only laid-out children are included, keyed by title text.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.associateBy { it.findViewById<TextView>(R.id.title).text.toString() }
    }

    @Test
    fun listSelectDeleteAndOpenOnBoard() {
        val board = Robolectric.buildActivity(WhiteBoardActivity::class.java).setup().get()
        val f = board.supportFragmentManager.fragments.filterIsInstance<WhiteBoardFragment>().single()
        fun open(): Pair<Intent, ActivityController<MaterialActivity>> {
            f.moreButton.performClick()
            assertTrue(f.menuPopup.isShowing)
            f.menuPanel.findViewById<View>(R.id.open_material).performClick()
            // The start intent is kept so the result can later be delivered against it.
            val started = shadowOf(board).nextStartedActivityForResult.intent
            assertEquals(MaterialActivity::class.java.name, started.component!!.className)
            return started to Robolectric.buildActivity(MaterialActivity::class.java, started).setup()
        }
        // Taps the named row. The list must finish with the file's absolute path under
        // "select_result", and the board then receives that result as RESULT_OK.
        fun pick(n: String) = open().let { (i, c) ->
            rows(c.get())[n]!!.performClick()
            assertTrue(c.get().isFinishing)
            assertEquals(File(dir, n).absolutePath, shadowOf(c.get()).resultIntent.getStringExtra("select_result"))
            shadowOf(board).receiveResult(i, Activity.RESULT_OK, shadowOf(c.get()).resultIntent)
        }
        val ctl = open().second
        val m = ctl.get()
        assertEquals(View.VISIBLE, m.findViewById<View>(R.id.viewEmpty).visibility)

        dir.mkdirs()
        val files = listOf("a.pdf", "b.png", "c.txt", "d.jpg", "e.doc").associateWith { File(dir, it) }
        // Holds one "/Type /Pages" and two "/Type /Page" objects, so the shadow reports 2 pages.
        files["a.pdf"]!!.writeText("%PDF-1.4 << /Type /Pages /Count 2 >> << /Type /Page >> << /Type /Page >>")
        // Real PNG bytes taken from the fake backend's files.
        files["b.png"]!!.writeBytes(TestSupport.backend.file("files/materials/shapes.png")!!)
        // Files after "b" get the single character "x", so d.jpg cannot be decoded as an image.
        files.filterKeys { it[0] > 'b' }.values.forEach { it.writeText("x") }
        // All files share one modification time, so the time column can be checked against a fixed
        // format.
        files.values.forEach { it.setLastModified(1_700_000_000_000) }
        // Pausing and resuming makes the screen list the files written after it opened.
        ctl.pause().resume()
        assertEquals(View.GONE, m.findViewById<View>(R.id.viewEmpty).visibility)
        var rows = rows(m)
        assertEquals(files.keys, rows.keys)
        // Uses the same pattern and default locale as the screen's time column.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(1_700_000_000_000)
        assertEquals(time, rows["c.txt"]!!.findViewById<TextView>(R.id.time).text.toString())
        fun icon(n: String) = shadowOf(rows[n]!!.findViewById<android.widget.ImageView>(R.id.icon).drawable).createdFromResId
        assertEquals(R.drawable.ic_pdf_file, icon("a.pdf"))
        assertEquals(R.drawable.ic_url_file, icon("d.jpg"))

        m.findViewById<View>(R.id.tvCheck).performClick()
        rows = rows(m)
        assertEquals(View.VISIBLE, rows["a.pdf"]!!.findViewById<View>(R.id.checkbox).visibility)
        m.findViewById<View>(R.id.tvDelete).performClick()
        assertEquals("请选择需要删除的文件", ShadowToast.getTextOfLatestToast())
        // Ticking the checkbox and tapping the row both select a file in select mode, so d.jpg and
        // e.doc are deleted.
        rows["d.jpg"]!!.findViewById<View>(R.id.checkbox).performClick()
        rows["e.doc"]!!.performClick()
        m.findViewById<View>(R.id.tvDelete).performClick()
        assertEquals(setOf("a.pdf", "b.png", "c.txt"), dir.list()!!.toSet())
        rows = rows(m)
        assertEquals(setOf("a.pdf", "b.png", "c.txt"), rows.keys)
        // After the deletion the checkboxes are hidden again.
        assertEquals(View.GONE, rows["a.pdf"]!!.findViewById<View>(R.id.checkbox).visibility)
        m.findViewById<View>(R.id.tvCheck).performClick()
        m.findViewById<View>(R.id.tvCancel).performClick()
        assertEquals(View.VISIBLE, m.findViewById<View>(R.id.tvCheck).visibility)
        assertEquals(View.GONE, m.findViewById<View>(R.id.tvDelete).visibility)

        pick("a.pdf")
        assertEquals(2, f.sketchDataList.size)
        // The board builds one sketch page per rendered PDF page, each backed by the matching
        // bitmap in pdfPages.
        assertEquals(f.pdfPages, f.sketchDataList.map { it.pdfBM })
        // (30, 40) is the centre of the shadow's 60x80 page.
        assertEquals(Color.BLUE, f.sketchDataList[1].pdfBM.getPixel(30, 40))
        assertEquals("1/2", f.pageIndicator.text.toString())
        File(dir, "bad.pdf").writeText("x")
        // The shadow constructor rejects bad.pdf, which gives the load-failure toast and leaves
        // the board with a single page.
        pick("bad.pdf")
        assertEquals("文件加载失败,请重试!", ShadowToast.getTextOfLatestToast())
        assertEquals(1, f.sketchDataList.size)
        assertEquals("1/1", f.pageIndicator.text.toString())
        pick("b.png")
        // A PNG becomes a single photo record on the first page.
        assertEquals(StrokeRecord.TYPE_PHOTO, f.sketchDataList[0].records.single().type)
        pick("c.txt")
        assertEquals("不支持的文件类型", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recycledRowsKeepTheirOwnTicks() {
        dir.mkdirs()
        // 30 rows are more than fit on screen, so scrolling recycles row views.
        repeat(30) { File(dir, "m$it.pdf").writeText("x") }
        val m = Robolectric.buildActivity(MaterialActivity::class.java).setup().get()
        val rv = m.findViewById<RecyclerView>(R.id.rvFileList)
        m.findViewById<View>(R.id.tvCheck).performClick()
        idle()
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        val name = first.findViewById<TextView>(R.id.title).text.toString()
        first.findViewById<View>(R.id.checkbox).performClick()
        // Scrolling rebinds recycled rows; a tick shown on the wrong row would make more than one
        // file be deleted.
        repeat(30) { rv.scrollBy(0, 100) }
        m.findViewById<View>(R.id.tvDelete).performClick()
        assertFalse(File(dir, name).exists())
        // Only the ticked file is removed, leaving 29.
        assertEquals(29, dir.list()!!.size)
    }
}

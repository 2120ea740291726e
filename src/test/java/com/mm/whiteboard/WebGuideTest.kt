/*
 * Robolectric test of the guide browser. It opens WebActivity from the white-board's menu, then
 * drives its address field, its go, back and forward icons and its save-picture icon against a
 * ShadowWebView. The test pushes history entries and fires page callbacks itself, in the order a
 * load would. It then checks that the address field and the visibility of the back and forward
 * icons follow that history. Saving must insert one image into MediaStore, write bytes to the
 * stream registered for its URI and show a toast.
 */
package com.mm.whiteboard

import android.Manifest.permission.*
import android.content.ContentUris
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import com.mm.whiteboard.activity.WebActivity
import com.mm.whiteboard.activity.WhiteBoardActivity
import com.mm.whiteboard.fragment.WhiteBoardFragment
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class WebGuideTest {
    @Before
    fun setUp() {
        // These permissions are granted before the board activity is built, so the board can start
        // up with them in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO)
        TestSupport.signIn()
    }

    @Test
    fun loadHistoryAndSave() {
        val board = Robolectric.buildActivity(WhiteBoardActivity::class.java).setup().get()
        val f = board.supportFragmentManager.fragments.filterIsInstance<WhiteBoardFragment>().single()
        f.moreButton.performClick()
        f.menuPanel.findViewById<View>(R.id.open_guide).performClick()
        // nextStartedActivity takes the intent that the menu click launched. The same intent is
        // then used to build WebActivity, so whatever it carries reaches the page.
        val started = shadowOf(board).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        val w = Robolectric.buildActivity(WebActivity::class.java, started).setup().get()
        val web = w.findViewById<WebView>(R.id.web_view)
        val sw = shadowOf(web)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        val field = w.findViewById<EditText>(R.id.editText)
        val (back, fwd) = listOf(R.id.icon_four, R.id.icon_five).map { w.findViewById<View>(it) }
        // The home address is read back from the field. It must be https, it must already be
        // loaded, and with an empty history both arrows start out invisible.
        val home = field.text.toString()
        assertTrue(home.startsWith("https://"))
        assertEquals(home, sw.lastLoadedUrl)
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), listOf(back.visibility, fwd.visibility))

        // the host's part: pages load at once and enter the history
        sw.pushEntryToHistory(home)
        sw.performSuccessfulPageLoadClientCallbacks()
        field.setText("example.org/a")
        w.findViewById<View>(R.id.icon_three).performClick()
        assertEquals("http://example.org/a", sw.lastLoadedUrl)
        sw.pushEntryToHistory(sw.lastLoadedUrl)
        // Idling the main looper runs the work the activity posted. Afterwards the field shows the
        // new address and, with two history entries, only back is visible.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("http://example.org/a", field.text.toString())
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(back.visibility, fwd.visibility))

        back.performClick()
        assertEquals(1, sw.goBackInvocations)
        // The test only counts the goBack call and then fires onPageStarted by hand with the
        // WebView's originalUrl. After that, the field must show home again and only forward may
        // be visible.
        sw.webViewClient.onPageStarted(web, web.originalUrl, null)
        assertEquals(home, field.text.toString())
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(back.visibility, fwd.visibility))
        fwd.performClick()
        assertEquals(1, sw.goForwardInvocations)

        val media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val out = ByteArrayOutputStream() // the gallery file's bytes
        // Image id 1 is the row the save is expected to insert. Any bytes written to that URI land
        // in out, so they can be measured.
        shadowOf(w.contentResolver).registerOutputStream(ContentUris.withAppendedId(media, 1), out)
        web.minimumWidth = 40 // the page's size, which the host's WebView does not measure
        web.minimumHeight = 30
        w.findViewById<View>(R.id.icon_two).performClick()
        assertEquals("图片已保存至相册", ShadowToast.getTextOfLatestToast())
        // Exactly one image row must exist, and the stream must have received a non-empty picture.
        w.contentResolver.query(media, null, null, null, null)!!.use { assertEquals(1, it.count) }
        assertTrue(out.size() > 0)
    }
}

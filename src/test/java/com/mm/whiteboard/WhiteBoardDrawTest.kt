/*
 * Shared helpers and Robolectric tests for drawing on the white-board. openWhiteBoard grants the
 * device permissions, builds WhiteBoardActivity and returns its one WhiteBoardFragment, and swipe
 * turns a list of points into one synthetic finger gesture. The exit and page tests reuse both
 * helpers. The tests here work the fragment's buttons and panels as a user would. They read back
 * the page's stroke records, the undo and redo state shown by the buttons' selected flag, and the
 * pixels of the saved picture. Native graphics mode makes the saved picture really rendered, so
 * its pixels can be checked.
 */
package com.mm.whiteboard

import android.Manifest
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.MotionEvent
import android.view.MotionEvent.PointerCoords
import android.view.MotionEvent.PointerProperties
import android.view.View
import app.media.FileUtils
import com.mm.whiteboard.activity.WhiteBoardActivity
import com.mm.whiteboard.fragment.WhiteBoardFragment
import com.mm.whiteboard.view.SketchView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Opens the board as the app does and gives its fragment. */
fun openWhiteBoard(): WhiteBoardFragment {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    val a = Robolectric.buildActivity(WhiteBoardActivity::class.java).setup().get()
    // single() fails the test if the fragment manager holds no WhiteBoardFragment or more than
    // one.
    return a.supportFragmentManager.fragments.filterIsInstance<WhiteBoardFragment>().single()
}

/** One finger: down at the first point, moves through the rest, up at the last. */
fun SketchView.swipe(vararg p: Pair<Int, Int>) = p.forEachIndexed { i, (x, y) ->
    val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == p.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
    // Event i is stamped i*10 ms after a down time of 0. Two points give a down and an up with no
    // move. A single point gives only a down, because index 0 is tested first.
    dispatchTouchEvent(MotionEvent.obtain(0, i * 10L, action, x.toFloat(), y.toFloat(), 0))
}

/**
 * The stroke records of the page being shown, picked from the per-page list by currentPage.
 */
private fun WhiteBoardFragment.pageRecords() = sketchDataList[currentPage].records

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WhiteBoardDrawTest {
    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    /** Two fingers moving apart on a horizontal line through (160, y). */
    private fun SketchView.pinch(y: Float, spans: IntRange) {
        val props = Array(2) { PointerProperties().apply { id = it } }
        // Pointer 0 sits span/2 left of x 160 and pointer 1 sits span/2 right of it, both at the
        // given y, so a span of 100 puts them at 110 and 210. With n = 1 only the first of the two
        // coordinates is sent.
        fun ev(t: Int, action: Int, span: Int, n: Int = 2) = MotionEvent.obtain(0, t * 10L, action, n, props,
            Array(2) { PointerCoords().apply { x = 160f + (it * 2 - 1) * span / 2f; this.y = y } }, 0, 0, 1f, 1f, 0, 0, 0, 0)
        dispatchTouchEvent(ev(0, MotionEvent.ACTION_DOWN, spans.first, 1))
        // The second finger goes down with pointer index 1 shifted into the action bits.
        dispatchTouchEvent(ev(1, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans.first))
        // step(10) over 100..300 sends 21 moves, at times 1020 to 3020 ms, while the spread grows
        // from 100 to 300 pixels.
        spans.step(10).forEach { dispatchTouchEvent(ev(2 + it, MotionEvent.ACTION_MOVE, it)) }
        // The fingers lift in reverse order: pointer 1 first, then the last finger with a plain
        // up.
        dispatchTouchEvent(ev(999, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans.last))
        dispatchTouchEvent(ev(1000, MotionEvent.ACTION_UP, spans.last, 1))
    }

    @Test fun drawEraseUndoRedoSaveClear() {
        // Earlier saves are removed from the PDF directory, so leftovers from another run cannot
        // be there.
        FileUtils.getPdfDir(RuntimeEnvironment.getApplication()).deleteRecursively()
        val f = openWhiteBoard()
        val s = f.sketchView
        f.penButton.performClick()
        assertTrue(f.strokePopup.isShowing)
        f.strokeWidthSeekBar.progress = 30
        f.strokePanel.click(R.id.type_neon_pen); f.strokePanel.click(R.id.color_red)
        s.swipe(40 to 60, 120 to 60, 200 to 60, 280 to 60)
        f.strokePanel.click(R.id.type_ink_pen); f.strokePanel.click(R.id.color_blue)
        s.swipe(40 to 120, 160 to 120, 280 to 120)
        f.lineButton.performClick()
        s.swipe(40 to 200, 160 to 260, 280 to 200)
        // The record types expected in drawing order for the neon pen, the ink pen and the line.
        assertEquals(listOf(3, 6, 1), f.pageRecords().map { it.type })
        assertTrue(f.undoButton.isSelected)
        assertFalse(f.redoButton.isSelected)

        f.eraserButton.performClick()
        // The line keeps only its end points, (40, 200) to (280, 200): the saved picture is blue
        // at (160, 200) but white at (160, 250), where the swipe's middle point passed. This
        // eraser swipe, from y 180 to 230 at x 160, crosses that line and removes it.
        s.swipe(160 to 180, 160 to 230)
        assertEquals(listOf(3, 6), f.pageRecords().map { it.type })
        f.undoButton.performClick()
        // Undo takes back the last record, the ink stroke, not the erase. The count drops from 2
        // to 1, and there is one step to redo.
        assertEquals(1, s.strokeRecordCount); assertEquals(1, s.redoCount)
        assertTrue(f.redoButton.isSelected)
        f.redoButton.performClick()
        assertEquals(2, s.strokeRecordCount); assertEquals(0, s.redoCount)
        assertFalse(f.redoButton.isSelected)
        f.lineButton.performClick()
        // The line is drawn again so that the saved picture is blue at (160, 200).
        s.swipe(40 to 200, 160 to 260, 280 to 200)

        f.saveButton.performClick()
        // The toast text carries the saved file's path after its prefix. The file must sit
        // directly in the PDF directory, yet it is decoded as a bitmap.
        val file = File(ShadowToast.getTextOfLatestToast().removePrefix("已保存到:"))
        assertEquals(FileUtils.getPdfDir(s.context), file.parentFile)
        val png = file.inputStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(WhiteBoardFragment.redColor, png.getPixel(160, 60))
        assertEquals(WhiteBoardFragment.blueColor, png.getPixel(160, 120))
        assertEquals(WhiteBoardFragment.blueColor, png.getPixel(160, 200))
        assertEquals(Color.WHITE, png.getPixel(160, 250))

        f.clearButton.performClick()
        // Clearing empties the page and leaves nothing to undo.
        assertEquals(0, s.strokeRecordCount)
        assertFalse(f.undoButton.isSelected)
    }

    @Test fun textAndZoom() {
        val f = openWhiteBoard()
        val s = f.sketchView
        f.textButton.performClick()
        // Two points at the same spot make a down and an up, a tap, which with the text tool must
        // open the text popup.
        s.swipe(100 to 300, 100 to 300)
        assertTrue(f.textPopup.isShowing)
        f.textInput.setText("ab")
        // Dismissing the popup commits the typed text as the page's only record.
        f.textPopup.dismiss()
        assertEquals("ab", f.pageRecords().single().text)
        assertTrue(f.undoButton.isSelected)

        // Two fingers spread from 100 to 300 pixels apart along y 200. The page scale must grow
        // past 1.2, and the zoom label must show it as a percentage through zoom_ver.
        s.pinch(200f, 100..300)
        val scale = f.sketchDataList[0].scale
        assertTrue(scale > 1.2f)
        assertEquals(f.getString(R.string.zoom_ver, scale * 100), f.zoomText.text)
        // The pinch must not add a stroke: the text record stays the only one.
        assertEquals(1, s.strokeRecordCount)
    }
}

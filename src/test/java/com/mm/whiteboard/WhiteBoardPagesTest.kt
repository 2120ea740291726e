/*
 * Robolectric test of the white-board's pages. Next adds and shows a second page, prev and next
 * move between pages, and the page list opened from the indicator jumps to the chosen page. Each
 * page keeps its own strokes and redo steps, and the undo and redo buttons follow the page on
 * screen.
 */
package com.mm.whiteboard

import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WhiteBoardPagesTest {
    @Test fun pagesKeepTheirStrokesAndTheListJumps() {
        val f = openWhiteBoard()
        val s = f.sketchView
        val next = f.requireView().findViewById<View>(R.id.next)
        val prev = f.requireView().findViewById<View>(R.id.prev)
        s.swipe(40 to 60, 160 to 80, 280 to 60)
        // Next on the last page adds a page. The indicator then reads 2/2, and the new page is
        // empty with nothing to undo.
        next.performClick()
        assertEquals("2/2", f.pageIndicator.text)
        assertEquals(0, s.strokeRecordCount)
        assertFalse(f.undoButton.isSelected)
        s.swipe(40 to 100, 280 to 100); s.swipe(40 to 140, 280 to 140)
        f.undoButton.performClick()
        assertTrue(f.redoButton.isSelected)

        prev.performClick()
        assertEquals("1/2", f.pageIndicator.text)
        assertEquals(1, s.strokeRecordCount); assertEquals(0, s.redoCount)
        assertFalse(f.redoButton.isSelected)
        // Prev on the first page stays at 1/2.
        prev.performClick()
        assertEquals("1/2", f.pageIndicator.text)
        // Next from page 1 of 2 returns to the existing page without adding a third, and that
        // page's redo step is still there.
        next.performClick()
        assertEquals("2/2", f.pageIndicator.text)
        assertEquals(2, f.sketchDataList.size)
        assertEquals(1, s.strokeRecordCount); assertEquals(1, s.redoCount)

        f.pageIndicator.performClick()
        // Idling the main looper lets the list window be built, so its view holders exist before
        // one is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        val list = WindowManagerGlobal.getInstance().windowViews.last().findViewById<RecyclerView>(R.id.recyclerview)
        assertEquals(2, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("1/2", f.pageIndicator.text)
        assertEquals(1, s.strokeRecordCount)
        // Page 2, at index 1, must have a thumbnail once the list has moved away from it.
        assertNotNull(f.sketchDataList[1].thumbnailBM)
    }
}

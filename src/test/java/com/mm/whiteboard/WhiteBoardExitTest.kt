/*
 * Robolectric test of leaving the white-board with back after drawing. Back must open a prompt,
 * cancel must close it and keep both the activity and its stroke, and a second back confirmed with
 * ok must finish the activity.
 */
package com.mm.whiteboard

import android.view.KeyEvent
import android.view.View
import android.view.WindowManagerGlobal
import com.mm.whiteboard.fragment.WhiteBoardFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WhiteBoardExitTest {
    private fun back(f: WhiteBoardFragment): View {
        val a = f.requireActivity()
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // The newest root view known to WindowManagerGlobal is taken to be the prompt that the
        // back key opened.
        return WindowManagerGlobal.getInstance().windowViews.last()
    }

    @Test fun backAsksBeforeLeaving() {
        val f = openWhiteBoard()
        f.sketchView.swipe(40 to 60, 280 to 60)
        val prompt = back(f)
        assertNotNull(prompt.findViewById(R.id.ok))
        prompt.findViewById<View>(R.id.cancel).performClick()
        assertFalse(prompt.isAttachedToWindow)
        assertFalse(f.requireActivity().isFinishing)
        assertEquals(1, f.sketchView.strokeRecordCount)
        back(f).findViewById<View>(R.id.ok).performClick()
        assertTrue(f.requireActivity().isFinishing)
    }
}

/*
 * Checks the splash screen's first-run flow. A PrivacyDialog appears while the "sp_first_run"
 * preference is unset: declining finishes without navigating, and agreeing stores the agreement
 * time and opens login. A later signed-in launch goes straight to MainActivity. reset clears the
 * preference and signs out, so each test starts as a first run. The second test follows the
 * dialog's two clickable spans into ProtocolActivity and compares the page text with the asset's
 * HTML.
 */
package com.mm.whiteboard

import android.text.Html
import android.text.Spanned
import android.text.style.ClickableSpan
import app.dialog.PrivacyDialog
import app.media.SharedPrefs
import com.mm.whiteboard.activity.LoginActivity
import com.mm.whiteboard.activity.MainActivity
import com.mm.whiteboard.activity.ProtocolActivity
import com.mm.whiteboard.activity.SplashActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before fun reset() {
        SharedPrefs.remove("sp_first_run")
        TestSupport.signOut()
    }

    private fun launch(): Pair<SplashActivity, PrivacyDialog?> {
        val before = ShadowDialog.getLatestDialog()
        val a = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // A dialog counts only if it is not the latest one from before this launch, so an earlier
        // dialog is not mistaken for this launch's. The result is null when no new dialog
        // appeared.
        return a to (ShadowDialog.getLatestDialog().takeIf { it !== before } as PrivacyDialog?)
    }

    @Test fun firstRunAsksForAgreementOnce() {
        val (declined, dialog) = launch()
        dialog!!.tvCancel.performClick()
        assertTrue(declined.isFinishing)
        assertNull(app.nextStartedActivity)
        // Declining leaves the preference at its default of 0.
        assertEquals(0L, SharedPrefs.get("sp_first_run", 0L))

        val t0 = System.currentTimeMillis()
        val (agreed, again) = launch()
        again!!.tvOk.performClick()
        // The stored value must be a time between t0 and now, taken while agreeing.
        assertTrue(SharedPrefs.get("sp_first_run", 0L)!! in t0..System.currentTimeMillis())
        assertEquals(LoginActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertTrue(agreed.isFinishing)

        TestSupport.signIn()
        val (next, none) = launch()
        // Once the agreement is stored, the launch shows no dialog.
        assertNull(none)
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component!!.className)
        assertTrue(next.isFinishing)
    }

    @Test fun dialogLinksOpenTheProtocolPages() {
        val view = launch().second!!.tvContent
        val text = view.text as Spanned
        // Sorted by start offset, so spans[0] is the first link in the text and spans[1] the
        // second.
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        listOf("服务协议" to "txt/1.txt", "隐私政策" to "txt/2.txt").forEachIndexed { i, (title, asset) ->
            spans[i].onClick(view)
            val intent = app.nextStartedActivity
            assertEquals(ProtocolActivity::class.java.name, intent.component!!.className)
            val page = Robolectric.buildActivity(ProtocolActivity::class.java, intent).setup().get()
            assertEquals(title, page.binding.tvTitle.text.toString())
            val html = page.assets.open(asset).reader().readText()
            // Compares the plain text of the asset's HTML with the shown text, so markup in the
            // asset cannot cause a mismatch.
            assertEquals(Html.fromHtml(html).toString(), page.binding.tvContent.text.toString())
        }
    }
}

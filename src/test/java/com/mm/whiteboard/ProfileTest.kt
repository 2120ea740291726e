/*
 * Robolectric tests for ProfileInfoActivity, run after TestSupport signs the teacher in so the
 * screen shows the user the backend returned. One test checks that tapping the name on
 * MainActivity starts the profile and that its rows show the name, schools with classes, subjects,
 * support number and version. Another checks that the support number starts a dial intent, or only
 * toasts once the stored user has no contact. The last checks the two protocol rows and the store
 * row, whose link switches to a market URI once a store app can resolve it.
 */
package com.mm.whiteboard

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.media.GsonHelper
import app.media.SessionManager
import app.media.SharedPrefs
import com.mm.whiteboard.activity.MainActivity
import com.mm.whiteboard.activity.ProfileInfoActivity
import com.mm.whiteboard.activity.ProtocolActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * Started intents queue on the shadow application; each nextStartedActivity call removes the
     * oldest, so every assertion consumes one intent.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before fun reset() = TestSupport.signIn()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * With a null intent Robolectric builds a default launch intent for the activity.
     */
    private fun profile(intent: Intent? = null) = Robolectric.buildActivity(ProfileInfoActivity::class.java, intent).setup().get()

    @Test fun nameOpensTheProfile() {
        Robolectric.buildActivity(MainActivity::class.java).setup().get().click(R.id.tvName)
        val intent = app.nextStartedActivity
        assertEquals(ProfileInfoActivity::class.java.name, intent.component!!.className)
        val p = profile(intent)
        assertEquals("王老师", p.text(R.id.first_text))
        // Schools and their grades and classes are flattened into one string; the trailing spaces
        // and newlines must match exactly.
        assertEquals("第一中学\n七年级 1班 2班 八年级 3班 实验小学\n三年级 1班 ", p.text(R.id.second_text))
        assertEquals("数学\n语文\n", p.text(R.id.third_text))
        assertEquals("400-800-1234", p.text(R.id.fourth_text))
        assertEquals("1.0.0", p.text(R.id.fifth_text))
    }

    @Test fun supportNumberOpensTheDialer() {
        profile().click(R.id.fourth_text)
        val dial = app.nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:400-800-1234", dial.dataString)

        // Stores the same user with serviceContact set to null, then drops the in-memory copy so
        // the next profile reads the edited prefs.
        SharedPrefs.put("sp_user_info", GsonHelper.toJson(SessionManager.userInfo!!.copy(serviceContact = null)))
        SessionManager.clearUserInfo()
        profile().click(R.id.fourth_text)
        assertEquals("客服信息未找到", ShadowToast.getTextOfLatestToast())
        // On that path no dial intent is started, so the queue stays empty.
        assertNull(app.nextStartedActivity)
    }

    @Test fun protocolRowsAndStoreLink() {
        val p = profile()
        for ((row, type) in listOf(R.id.first_layout to 1, R.id.second_layout to 2)) {
            p.click(row)
            val i = app.nextStartedActivity
            assertEquals(ProtocolActivity::class.java.name, i.component!!.className)
            // The protocol type comes from the row: 1 for the first row, 2 for the second.
            assertEquals(type, i.getIntExtra("extras.type", 0))
        }
        p.click(R.id.third_layout)
        // With no app resolving the market intent, the store row opens the web page.
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.mm.whiteboard", app.nextStartedActivity.dataString)
        // The registered intent must match the one the screen queries, default category included,
        // for the store check to find a handler.
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=")).addCategory(Intent.CATEGORY_DEFAULT)
        shadowOf(p.packageManager).addResolveInfoForIntent(market,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.xiaomi.market"; name = "Store" } })
        p.click(R.id.third_layout)
        // Once a handler resolves, the same row opens the market URI with the app's package as id.
        assertEquals("market://details?id=com.mm.whiteboard", app.nextStartedActivity.dataString)
    }
}

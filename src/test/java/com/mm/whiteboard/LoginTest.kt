/*
 * Logs in through LoginActivity against the fake backend with a fixed user name and checks three
 * outcomes. A wrong password toasts the backend's message and stays; the right one stores the
 * session, posts one Constants event and opens MainActivity showing the nickname; a stopped
 * backend toasts a network failure. Each test starts signed out. login waits until any toast
 * appears, so each of these paths must end in a toast.
 */
package com.mm.whiteboard

import android.widget.EditText
import android.widget.TextView
import app.media.SessionManager
import app.media.SharedPrefs
import app.model.Constants
import com.mm.whiteboard.activity.LoginActivity
import com.mm.whiteboard.activity.MainActivity
import com.mm.whiteboard.stub.FakeBackend
import java.net.URI
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
class LoginTest {
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * Counts Constants events received while this test object is registered on the default
     * EventBus.
     */
    private var refreshes = 0

    @Subscribe fun onRefresh(e: Constants) { refreshes++ }

    @Before fun reset() = TestSupport.signOut()

    private fun login(password: String): LoginActivity {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.etUser).setText("teacher")
        a.findViewById<EditText>(R.id.etPassword).setText(password)
        a.findViewById<TextView>(R.id.btnLogin).performClick()
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() != null }
        return a
    }

    @Test fun wrongPasswordToastsTheBackendsMessageAndStays() {
        val a = login("654321")
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        assertNull(app.nextStartedActivity)
        assertFalse(SessionManager.isLoggedIn)
    }

    @Test fun rightPasswordStoresTheSessionAndOpensMain() {
        EventBus.getDefault().register(this)
        // Unregistering in finally keeps the default bus from holding this test object if login
        // throws.
        val a = try { login("123456") } finally { EventBus.getDefault().unregister(this) }
        assertEquals(1, refreshes)
        assertTrue(a.isFinishing)
        assertTrue(SessionManager.getToken().isNotEmpty())
        // The persisted login info must contain the token held in memory.
        assertTrue(SharedPrefs.get("sp_login_info", "")!!.contains(SessionManager.getToken()))
        assertEquals("王老师", SessionManager.userInfo!!.nickName)
        val main = Robolectric.buildActivity(MainActivity::class.java, app.nextStartedActivity).setup().get()
        assertEquals("王老师", main.findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test fun unreachableBackendToastsNetworkFailure() {
        // The port is read before stopping the backend, so the finally block can restart it at the
        // same URL for later tests.
        val port = URI(TestSupport.backend.url()).port
        TestSupport.backend.stop()
        try {
            val a = login("123456")
            assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast())
            assertFalse(a.isFinishing)
            assertFalse(SessionManager.isLoggedIn)
        } finally {
            // Replaces the shared TestSupport.backend with the restarted instance.
            TestSupport.backend = FakeBackend.start(port)
        }
    }
}

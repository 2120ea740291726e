/*
 * Exercises MainActivity while signed in. Whiteboard buttons go through AndPermission's
 * BridgeActivity, logout clears the session, a background refresh updates the stored user info, an
 * invalid token sends the user to login, and the first back press only toasts. answer plays the
 * system's part: it takes the bridge intent MainActivity started, builds the bridge, grants or
 * denies what was asked and delivers the result. started waits until an activity has been started
 * and then takes its intent.
 */
package com.mm.whiteboard

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.widget.TextView
import app.media.GsonHelper
import app.media.SessionManager
import app.media.SharedPrefs
import com.mm.whiteboard.activity.LocalRecordActivity
import com.mm.whiteboard.activity.LoginActivity
import com.mm.whiteboard.activity.MainActivity
import com.mm.whiteboard.activity.WhiteBoardActivity
import com.mm.whiteboard.activity.port.WhiteBoardPortActivity
import com.yanzhenjie.permission.bridge.BridgeActivity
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
class MainScreenTest {
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    private val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    @Before fun reset() = TestSupport.signIn()

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun MainActivity.click(id: Int) = findViewById<TextView>(id).performClick()
    /**
     * peek does not consume the queued intent; nextStartedActivity then takes it off the queue.
     */
    private fun started(): Intent? { TestSupport.waitFor { app.peekNextStartedActivity() != null }; return app.nextStartedActivity }
    private fun Intent.opens(c: Class<*>) = assertEquals(c.name, component!!.className)

    /** Answers the permission request AndPermission's bridge screen makes. */
    private fun answer(granted: Boolean) {
        val intent = started()!!
        // resolves only when the manifest declares the library's screen
        assertEquals(BridgeActivity::class.java.name, RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        // Builds the bridge from the captured intent, so it issues the same permission request the
        // app asked for.
        val bridge = Robolectric.buildActivity(BridgeActivity::class.java, intent).setup().get()
        val req = shadowOf(bridge).lastRequestedPermission
        app.clearNextStartedActivities() // the system's permission screen
        // Grants are recorded in the app shadow before the callback, so later permission checks
        // agree with the result.
        if (granted) app.grantPermissions(*req.requestedPermissions)
        val r = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every requested permission receives the same result.
        bridge.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { r })
    }

    @Test fun whiteboardButtonsAskForPermissions() {
        val m = main()
        m.click(R.id.btnWhiteBoard)
        // A denial shows the permission toast and starts nothing.
        answer(false)
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("使用此功能需要授予相关权限", ShadowToast.getTextOfLatestToast())
        assertNull(app.nextStartedActivity)

        m.click(R.id.btnWhiteBoardPort)
        answer(true)
        started()!!.opens(WhiteBoardPortActivity::class.java)
        // The permissions are now held, so the next press opens the landscape board without a
        // bridge screen.
        m.click(R.id.btnWhiteBoard)
        app.nextStartedActivity.opens(WhiteBoardActivity::class.java)
    }

    @Test fun logoutClearsTheSessionAndOpensLogin() {
        main().click(R.id.ivLogout)
        assertFalse(SessionManager.isLoggedIn)
        assertEquals("", SharedPrefs.get("sp_login_info", ""))
        app.nextStartedActivity.opens(LoginActivity::class.java)
    }

    @Test fun silentRefreshStoresUserInfoAndA401SignsOut() {
        // The stored user info gets an old nickname and the in-memory copy is cleared.
        // MainActivity first shows the stored name, then the refresh replaces it.
        SharedPrefs.put("sp_user_info", GsonHelper.toJson(SessionManager.userInfo!!.copy(nickName = "旧名")))
        SessionManager.clearUserInfo()
        assertEquals("旧名", main().findViewById<TextView>(R.id.tvName).text.toString())
        TestSupport.waitFor { SessionManager.userInfo!!.nickName == "王老师" }
        assertTrue(SharedPrefs.get("sp_user_info", "")!!.contains("王老师"))

        // The stored token is swapped for "expired" and the in-memory login is cleared, so the
        // session reloads it. The refresh the new screen makes is then refused, which opens login
        // with the session-expired toast.
        SharedPrefs.put("sp_login_info", GsonHelper.toJson(SessionManager.getLoginInfo()!!.copy(token = "expired")))
        SessionManager.clearLoginInfo()
        main()
        started()!!.opens(LoginActivity::class.java)
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast())
        assertFalse(SessionManager.isLoggedIn)
    }

    @Test fun localRecordsAndTheFirstBack() {
        val m = main()
        m.click(R.id.btnLocalRecord)
        app.nextStartedActivity.opens(LocalRecordActivity::class.java)
        // A single ACTION_DOWN back key only shows the toast; the activity keeps running.
        m.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(m.isFinishing)
    }
}

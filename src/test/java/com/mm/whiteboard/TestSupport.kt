package com.mm.whiteboard

import android.os.Looper
import app.ext.toRequestBody
import app.media.GsonHelper
import app.media.SessionManager
import app.media.SharedPrefs
import app.network.ApiClient
import com.mm.whiteboard.stub.FakeBackend
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf

/** Shared by the tests: one backend stand-in per test sandbox, which the app's ApiClient is pointed at once. */
object TestSupport {
    private var started: FakeBackend? = null
    /** Started on first use; a test that restarts the stand-in on the same port sets the new instance. */
    var backend: FakeBackend
        get() = started ?: FakeBackend.start().also { started = it; System.setProperty("api.base.url", it.url()) }
        set(value) { started = value }

    /** Idles the main looper until [done] holds, giving IO threads and the sockets to 127.0.0.1 time to answer. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /** Forgets any session that an earlier test left in SessionManager's memory. */
    fun signOut() {
        backend
        SharedPrefs.remove("sp_login_info")
        SharedPrefs.remove("sp_user_info")
        SessionManager.clearLoginInfo()
        SessionManager.clearUserInfo()
    }

    /** Logs in through the app's API and stores the session as LoginActivity does. */
    fun signIn() {
        signOut()
        val body = """{"loginName":"teacher","password":"123456"}""".toRequestBody("application/json".toMediaType())
        val info = runBlocking { ApiClient.apiService.loginByApp(body) }.data!!
        SharedPrefs.put("sp_login_info", GsonHelper.toJson(info))
        SharedPrefs.put("sp_user_info", GsonHelper.toJson(info.userInfo))
        SessionManager.clearLoginInfo()
        SessionManager.clearUserInfo()
    }

    /** A video of the teacher's that is not linked yet, added through the backend's upload slot. */
    fun newVideo(): Long = runBlocking {
        val slot = ApiClient.apiService.createUploadVideo("n.mp4", "n", 0).data
        OkHttpClient().newCall(Request.Builder().url(slot.uploadAddress).header("Authorization", slot.uploadAuth)
            .post(ByteArray(4).toRequestBody()).build()).execute().close()
        val added = ApiClient.apiService.addVideo(mapOf("videoName" to "n", "videoUrl" to slot.videoId).toRequestBody())
        (added.data["videoId"] as Number).toLong()
    }
}

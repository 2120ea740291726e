/*
 * Routes the app's first screen. A timestamp saved under "sp_first_run" records that the privacy
 * dialog was accepted, and goNext then opens the main screen or the login flow depending on the
 * session.
 */
package com.mm.whiteboard.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.dialog.PrivacyDialog
import app.media.SessionManager
import app.media.SharedPrefs

/**
 * 启动页。
 * - 首次运行：弹出隐私协议弹窗，用户同意后继续
 * - 已登录：直接跳转主页
 * - 未登录：通过 SessionManager 调起登录
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A stored value of 0, or null, means no acceptance timestamp was saved yet, so the dialog
        // is shown.
        val isFirstRun = (SharedPrefs.get("sp_first_run", 0L) ?: 0L) == 0L
        if (isFirstRun) {
            PrivacyDialog(this) { agreed ->
                if (agreed) {
                    SharedPrefs.put("sp_first_run", System.currentTimeMillis())
                    goNext()
                } else {
                    finish()
                }
            }.show()
        } else {
            goNext()
        }
    }

    private fun goNext() {
        if (SessionManager.isLoggedIn) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            // 未登录：调起登录
            SessionManager.launchLogin(this)
        }
        // The splash is finished in both branches, so it is removed from the back stack.
        finish()
    }
}

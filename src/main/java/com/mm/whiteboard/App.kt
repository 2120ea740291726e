/*
 * Registers itself as the process-wide App singleton. It then initialises SharedPrefs and the
 * CrashReport crash reporter before any activity runs.
 */
package com.mm.whiteboard

import android.app.Application
import com.tencent.bugly.crashreport.CrashReport
import app.media.SharedPrefs
import kotlin.properties.Delegates

class App : Application() {
    companion object {
        private var instance: App by Delegates.notNull()

        fun instance(): App = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        SharedPrefs.init(instance)
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
    }
}

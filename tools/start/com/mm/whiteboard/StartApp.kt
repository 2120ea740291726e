// The app's start command under Robolectric (its host here): starts the backend stand-in on 127.0.0.1, points the
// app at it (api.base.url), launches the launcher activity as Android would, follows the activities it starts, prints
// the screen reached (activity and visible texts) and saves a PNG of it as target/start-screen.png.
// Run with: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package com.mm.whiteboard

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.mm.whiteboard.activity.SplashActivity
import com.mm.whiteboard.stub.FakeBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val backend = FakeBackend.start()
        System.setProperty("api.base.url", backend.url())
        try {
            var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            while (true) {
                val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, next).setup().get()
                shadowOf(Looper.getMainLooper()).idle()
            }
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            val root = dialog?.window?.decorView ?: activity.window.decorView
            println("Screen reached: ${activity.javaClass.name}${if (dialog != null) " with ${dialog.javaClass.name}" else ""}")
            texts(root).forEach { println("  $it") }
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/start-screen.png")
            FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved ${png.absolutePath}")
        } finally {
            backend.stop()
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/*
 * Robolectric tests of screen recording from the whiteboard fragment: starting, pausing, saving
 * under a typed name, a failed save, discarding, and a refused capture request. A shadow
 * MediaProjectionManager hands out a MediaProjection over a proxy, and setUp binds a real
 * MediaProjectionService so the app's bind call reaches it. record() taps the record button and
 * answers the capture request with OK or CANCELED, after which the stop and name popups are driven
 * through their buttons. Files are checked in the movies directory, which is wiped before each
 * test. ScreenRecorder's singleton is released first so no recording state carries over.
 */
package com.mm.whiteboard

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.media.projection.IMediaProjection
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.view.View
import android.widget.EditText
import app.download.ScreenRecorder
import app.media.FileUtils
import com.mm.whiteboard.activity.WhiteBoardActivity
import com.mm.whiteboard.fragment.WhiteBoardFragment
import com.mm.whiteboard.service.MediaProjectionService
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScreenRecordTest.ShadowProjectionManager::class])
class ScreenRecordTest {
    /** The host has no projection: hand out one around an inert IMediaProjection. */
    @Implements(MediaProjectionManager::class)
    class ShadowProjectionManager {
        /**
         * Replaces the platform method, so any result code and intent yield a projection.
         */
        @Implementation
        fun getMediaProjection(resultCode: Int, data: Intent?): MediaProjection {
            val impl = Proxy.newProxyInstance(IMediaProjection::class.java.classLoader, arrayOf(IMediaProjection::class.java)) { _, m, _ ->
                when (m.returnType) { java.lang.Boolean.TYPE -> true; Integer.TYPE -> 0; else -> null }
            } as IMediaProjection
            return MediaProjection(RuntimeEnvironment.getApplication(), impl)
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val movies = FileUtils.getMoviesDir(app)
    private lateinit var ctl: ActivityController<WhiteBoardActivity>
    private lateinit var activity: WhiteBoardActivity
    private lateinit var f: WhiteBoardFragment

    @Before
    fun setUp() {
        // The recorder is a process-wide singleton; releasing it first clears state left by an
        // earlier test.
        ScreenRecorder.getInstance().release(app)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val service = Robolectric.buildService(MediaProjectionService::class.java).create().get()
        // Maps the service's component to the created service's binder, so the app's bindService
        // connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaProjectionService::class.java), service.onBind(null))
        movies.deleteRecursively()
        ctl = Robolectric.buildActivity(WhiteBoardActivity::class.java).setup()
        activity = ctl.get()
        f = activity.supportFragmentManager.fragments.filterIsInstance<WhiteBoardFragment>()[0]
    }

    private fun record(granted: Boolean) {
        f.recordButton.performClick()
        // Runs the posted work from the click so the capture request has been started before it is
        // read.
        ShadowLooper.idleMainLooper()
        val req = shadowOf(activity).nextStartedActivityForResult
        // The data intent is empty; the shadow manager ignores it either way.
        shadowOf(activity).receiveResult(req.intent, if (granted) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent())
        ShadowLooper.idleMainLooper()
    }

    /**
     * Clicks a button in the most recent popup, which is how both the stop popup and the name
     * popup are driven.
     */
    private fun popupClick(id: Int) = shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id)!!.performClick()

    private fun assertIdle() {
        assertFalse(ScreenRecorder.getInstance().isRecording)
        assertEquals(View.GONE, f.stopButton.visibility)
        assertEquals(View.GONE, f.timeText.visibility)
    }

    @Test
    fun recordPauseAndSaveUnderTypedName() {
        record(true)
        assertTrue(ScreenRecorder.getInstance().isRecording)
        assertEquals(View.VISIBLE, f.stopButton.visibility)
        assertEquals(View.VISIBLE, f.timeText.visibility)
        // A second tap while recording pauses; recording stays on.
        f.recordButton.performClick()
        assertTrue(ScreenRecorder.getInstance().isPaused)
        assertTrue(ScreenRecorder.getInstance().isRecording)
        ctl.pause().resume() // leaving the app and coming back keeps the user's pause
        assertTrue(ScreenRecorder.getInstance().isPaused)
        // Confirm on the stop popup leads to the name popup whose edit text is read next.
        popupClick(R.id.confirm)
        // Creates an existing old.mp4 so the name check has a clash to refuse.
        File(movies, "old.mp4").createNewFile()
        val name = shadowOf(app).latestPopupWindow.contentView.findViewById<EditText>(R.id.name_edit)!!
        name.setText("old")
        popupClick(R.id.confirm)
        assertEquals("文件名已存在", ShadowToast.getTextOfLatestToast())
        // A refused name leaves the recording running so another name can be tried.
        assertTrue(ScreenRecorder.getInstance().isRecording)
        name.setText("lesson")
        popupClick(R.id.confirm)
        assertIdle()
        // Exactly two entries must remain, so the recording's working file cannot be left beside
        // the saved one.
        TestSupport.waitFor { movies.list()!!.size == 2 && File(movies, "lesson.mp4").exists() }
        assertEquals(setOf("old.mp4", "lesson.mp4"), movies.list()!!.toSet())
    }

    @Test
    fun failedRenameKeepsRecording() {
        record(true)
        f.recordButton.performClick()
        popupClick(R.id.confirm)
        // A slash in the name makes the save fail; the failure toast appears and the single
        // recording file is still there.
        shadowOf(app).latestPopupWindow.contentView.findViewById<EditText>(R.id.name_edit)!!.setText("1/2")
        popupClick(R.id.confirm)
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "保存失败" }
        assertEquals(1, movies.list()!!.size)
    }

    @Test
    fun discardLeavesNoFile() {
        record(true)
        // Starting to record creates one file in movies right away, which discard must remove.
        assertEquals(1, movies.list()!!.size)
        f.recordButton.performClick()
        popupClick(R.id.cancel)
        assertIdle()
        TestSupport.waitFor { movies.list()!!.isEmpty() }
    }

    @Test
    fun refusedPermissionRecordsNothing() {
        record(false)
        assertIdle()
        // list() returns null when the directory was never created, which also passes.
        assertTrue(movies.list().isNullOrEmpty())
    }
}

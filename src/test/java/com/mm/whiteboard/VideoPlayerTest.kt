/*
 * Robolectric tests of VideoPlayerActivity, which is built from an intent carrying VIDEO_PATH and
 * VIDEO_NAME extras. The tests check the title shown, the path handed to the VideoView, and what
 * the VideoView's prepared listener does with each player it is given. A helper makes a shadow
 * MediaPlayer that is already prepared with a chosen video size, so a wide video and then a tall
 * one can be fed to the same listener. An empty path must instead give a toast and leave the
 * VideoView without a path.
 */
package com.mm.whiteboard

import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.widget.TextView
import android.widget.VideoView
import com.mm.whiteboard.R
import com.mm.whiteboard.activity.VideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    private val PATH = "/sdcard/Movies/a.mp4"

    @Before
    fun setUp() = TestSupport.signIn()

    /**
     * setup() runs the activity through its whole start-up before get() returns it, so the extras
     * have been read by the time the test looks at the views.
     */
    private fun open(path: String?) = Robolectric.buildActivity(VideoPlayerActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity::class.java)
            .putExtra("VIDEO_PATH", path).putExtra("VIDEO_NAME", "课堂")).setup().get()

    /** The host's player, prepared with a video of the given size. */
    private fun prepared(w: Int, h: Int) = MediaPlayer().also {
        // Registers media info for the path with a duration of 1000 ms and no preparation delay,
        // so prepare() succeeds at once without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), ShadowMediaPlayer.MediaInfo(1000, 0))
        it.setDataSource(PATH)
        it.prepare()
        val s = shadowOf(it)
        // The size is written into the shadow's fields by reflection, so the listener sees a w by
        // h video: 640 by 360 is wider than tall, and 360 by 640 is taller than wide.
        ReflectionHelpers.setField(s, "videoWidth", w)
        ReflectionHelpers.setField(s, "videoHeight", h)
    }

    @Test
    fun playsPathOnPreparedAndTurnsToPortraitForTallVideo() {
        val player = open(PATH)
        assertEquals("课堂", player.findViewById<TextView>(R.id.text_view).text.toString())
        val video = shadowOf(player.findViewById<VideoView>(R.id.video_view))
        assertEquals(PATH, video.videoPath)

        val wide = prepared(640, 360)
        video.onPreparedListener.onPrepared(wide)
        // STARTED shows that the listener starts the very player it was handed. For the wide video
        // the requested orientation must stay unspecified.
        assertEquals(State.STARTED, shadowOf(wide).state)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, player.requestedOrientation)
        val tall = prepared(360, 640)
        video.onPreparedListener.onPrepared(tall)
        assertEquals(State.STARTED, shadowOf(tall).state)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.requestedOrientation)
    }

    @Test
    fun emptyPathToastsLoadFailure() {
        // The failing case here is an empty string, not a missing extra, and the title extra is
        // still sent.
        val player = open("")
        assertEquals("视频加载失败", ShadowToast.getTextOfLatestToast())
        // The VideoView's shadow still reports a null path, so nothing was set on the view for the
        // empty path.
        assertNull(shadowOf(player.findViewById<VideoView>(R.id.video_view)).videoPath)
    }
}

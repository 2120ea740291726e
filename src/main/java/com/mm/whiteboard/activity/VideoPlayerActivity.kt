/*
 * Plays a single video whose file path and title arrive as intent extras, using the layout's
 * VideoView with a MediaController attached for playback controls. initView does all the work;
 * when the path extra is missing or empty, only a toast is shown and nothing is loaded.
 */
package com.mm.whiteboard.activity

import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.view.View
import android.widget.MediaController
import com.mm.whiteboard.common.BaseActivity
import com.mm.whiteboard.databinding.ActivityVideoPlayerBinding

class VideoPlayerActivity : BaseActivity() {
	private val binding: ActivityVideoPlayerBinding by lazy {
		ActivityVideoPlayerBinding.inflate(layoutInflater)
	}
	private var mediaController: MediaController? = null

	override fun createContentView(): View {
		return binding.root
	}

	override fun initView() {
		binding.firstText.setOnClickListener { this.finish() }
		binding.tvTitle.text = this.intent.getStringExtra("VIDEO_NAME")
		val data = this.intent.getStringExtra("VIDEO_PATH")
		if (TextUtils.isEmpty(data)) {
			showToast("视频加载失败")
		} else {
			this.mediaController = MediaController(this)
			binding.videoView.setVideoPath(data)
			binding.videoView.setMediaController(this.mediaController)
			// Playback waits for the prepared callback because the video's size is known only
			// then. A 1080x1920 video is taller than wide, so it locks the screen to portrait.
			binding.videoView.setOnPreparedListener {
				val videoWidth = it.videoWidth
				val videoHeight = it.videoHeight
				// Portrait videos switch the screen to portrait
				if (videoHeight > videoWidth) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				}
				it.start()
			}
		}
	}

	override fun initListener() {
	}

	override fun initData() {
	}
}

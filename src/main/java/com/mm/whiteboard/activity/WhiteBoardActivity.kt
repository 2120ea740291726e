/*
 * Shows a WhiteBoardFragment full screen and passes back presses to it instead of finishing.
 * initListener registers the recording notification with ScreenRecorder. initView colours the
 * system bars on Android 10 and later and adds the fragment into R.id.main. A back press calls
 * showMainMenu, so the default back behaviour never closes this activity.
 */
package com.mm.whiteboard.activity

import android.app.Notification
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import app.download.RecordNotifier
import app.download.ScreenRecorder
import app.screenrecord.callback.NotificationProvider
import com.mm.whiteboard.R
import com.mm.whiteboard.common.BaseActivity
import com.mm.whiteboard.databinding.ActivityWhiteBoardBinding
import com.mm.whiteboard.fragment.WhiteBoardFragment

open class WhiteBoardActivity : BaseActivity() {
	/**
	 * Builds the notification shown during screen recording from RecordNotifier's default builder.
	 * It is ongoing, so the user can't swipe it away, and DEFAULT_ALL turns on the default sound,
	 * vibration and lights.
	 */
	object ScreenRecordNotification : NotificationProvider {
		override fun getNotification(): Notification {
			return RecordNotifier.getInstance()
				.createDefaultBuilder()
				.setOngoing(true)
				.setTicker("屏幕录制")
				.setContentText("屏幕录制")
				.setDefaults(Notification.DEFAULT_ALL).build()
		}
	}
	private val binding: ActivityWhiteBoardBinding by lazy {
		ActivityWhiteBoardBinding.inflate(layoutInflater)
	}
	/**
	 * Built on first access, either when initView adds it or on a back press.
	 */
	private val fragment: WhiteBoardFragment by lazy { WhiteBoardFragment.newInstance() }

	override fun createContentView(): View {
		return binding.root
	}

	override fun initListener() {
		ScreenRecorder.getInstance().setNotificationProvider(ScreenRecordNotification)
	}

	override fun initView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			window.navigationBarColor = ContextCompat.getColor(this,
				R.color.whiteboard_navigation_color)
			window.statusBarColor = ContextCompat.getColor(this,
				R.color.whiteboard_status_color)
			// LAYOUT_STABLE together with LAYOUT_HIDE_NAVIGATION lets the content lay out under
			// the navigation bar while the bar stays visible.
			window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
		}
		val fragmentTransaction = supportFragmentManager.beginTransaction()
		fragmentTransaction.add(R.id.main, this.fragment)
		// commit is asynchronous, so the fragment is attached on a later pass of the main thread,
		// not before initView returns.
		fragmentTransaction.commit()
	}

	override fun onBackPressed() {
		this.fragment.showMainMenu()
	}

	override fun initData() {
	}
}

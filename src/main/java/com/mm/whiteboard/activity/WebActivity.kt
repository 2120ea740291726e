/*
 * A small in-app browser with an address field, back and forward arrows that follow the WebView
 * history, and a button that renders the page to a bitmap and writes it as a JPEG into the shared
 * image collection. initView sets up WebView settings and puts the home address into the field.
 * initData wires the buttons. The WebViewClient updates the address field and arrow visibility
 * each time a page starts loading.
 */
package com.mm.whiteboard.activity

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.mm.whiteboard.common.BaseActivity
import com.mm.whiteboard.databinding.ActivityWebBinding
import java.io.File
import java.io.IOException

class WebActivity : BaseActivity() {
	private val binding: ActivityWebBinding by lazy {
		ActivityWebBinding.inflate(layoutInflater)
	}
	private val homeUrl: String = "https://www.portal.example/static/search.html"

	override fun createContentView(): View {
		return binding.root
	}

	override fun initListener() {
		// Loads whatever the address field holds, so it opens the home page only if initView has
		// already filled the field.
		binding.webView.loadUrl(binding.etAddress.text.toString())
	}

	override fun initData() {
		binding.iconOne.setOnClickListener { this.finish() }
		binding.iconThree.setOnClickListener {
			var url = binding.etAddress.text.toString()
			if (!url.startsWith("http")) {
				url = "http://$url"
			}
			binding.webView.loadUrl(url)
		}
		binding.ivPre.setOnClickListener {
			binding.webView.goBack()
		}
		binding.ivNext.setOnClickListener {
			binding.webView.goForward()
		}
		binding.iconTwo.setOnClickListener {
			val bitmap = renderPageBitmap()
			if (bitmap == null) {
				dismissLoading()
				showToast("保存失败")
			} else {
				saveBitmapToGallery(this, bitmap)
			}
		}
	}

	override fun initView() {
		binding.webView.settings.apply {
			domStorageEnabled = true
			databaseEnabled = true
			defaultTextEncodingName = "UTF-8"
			builtInZoomControls = false
			setSupportZoom(false)
			displayZoomControls = false
			useWideViewPort = true
			allowFileAccess = true
			loadWithOverviewMode = true
			javaScriptCanOpenWindowsAutomatically = true
			cacheMode = WebSettings.LOAD_DEFAULT
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
			}
			mediaPlaybackRequiresUserGesture = false
		}
		binding.webView.setWebViewClient(object : WebViewClient() {
			// Runs on every navigation, including back and forward, so the field and arrows match
			// the history at load start. INVISIBLE keeps each arrow's layout space when it is
			// hidden.
			override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
				binding.etAddress.setText(url)
				if (binding.webView.canGoBack()) {
					binding.ivPre.visibility = View.VISIBLE
				} else {
					binding.ivPre.visibility = View.INVISIBLE
				}
				if (binding.webView.canGoForward()) {
					binding.ivNext.visibility = View.VISIBLE
				} else {
					binding.ivNext.visibility = View.INVISIBLE
				}
				super.onPageStarted(view, url, favicon)
			}
		})
		binding.etAddress.setText(homeUrl)
	}

	/**
	 * Measuring with UNSPECIFIED specs lets the WebView report its full content size rather than
	 * its on-screen size. It is then laid out at that size and drawn onto an RGB_565 bitmap of the
	 * same dimensions, which has no alpha and uses two bytes per pixel.
	 */
	private fun renderPageBitmap(): Bitmap {
		binding.webView.measure(
			View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED),
			View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED)
		)

		binding.webView.layout(0,
			0,
			binding.webView.getMeasuredWidth(),
			binding.webView.getMeasuredHeight()
		)
		//使WebView的缓存生效
		binding.webView.setDrawingCacheEnabled(true)

		binding.webView.buildDrawingCache()
		val bmWidth: Int = binding.webView.getMeasuredWidth()
		val bmHeight: Int = binding.webView.getMeasuredHeight()
		// 获取到bitmap
		val bitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.RGB_565)
		val canvas = Canvas(bitmap)
		val paint = Paint()

		canvas.drawBitmap(bitmap, 0f, bitmap.height.toFloat(), paint)
		binding.webView.draw(canvas)
		return bitmap
	}

	/**
	 * The image is written through MediaStore into the external images collection as a JPEG at
	 * quality 90. The directory under the app's pictures folder only has to exist or be creatable,
	 * and the file built there only supplies a millisecond-timestamp name. A failure toast appears
	 * if that directory can't be made, if insert or openOutputStream returns null, or if an
	 * IOException is thrown.
	 */
	fun saveBitmapToGallery(context: Context, bmp: Bitmap) {
		try {
			// 获取应用的外部图片目录
			val picturesDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absoluteFile
			val appDir = File(picturesDir, "示例")
			if (!appDir.exists()) {
				if (!appDir.mkdirs()) {
					Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show()
					return
				}
			}
			val fileName = "${System.currentTimeMillis()}.jpg"
			val file = File(appDir, fileName)
			val bmpCopy = Bitmap.createBitmap(bmp)
			// 写入系统相册
			val contentValues = ContentValues()
			contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
			contentValues.put(MediaStore.Images.Media.TITLE, file.name)
			contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
			val uri = context.contentResolver.insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
			if (uri != null) {
				val os = context.contentResolver.openOutputStream(uri)
				if (os != null) {
					bmpCopy.compress(Bitmap.CompressFormat.JPEG, 90, os)
					os.close()
					Toast.makeText(context, "图片已保存至相册", Toast.LENGTH_SHORT).show()
					return
				}
			}
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show()
		} catch (e: IOException) {
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show()
		}
	}
}

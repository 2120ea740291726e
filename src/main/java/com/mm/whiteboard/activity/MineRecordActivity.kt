/*
 * Shows the video list returned by the API in a RecyclerView and lets each row be played or
 * uploaded. initData fills videoList and hands it to the adapter. Item-click positions index back
 * into videoList, so the list and the adapter rows must stay in the same order. The play button
 * fetches the video detail and opens VideoPlayerActivity. The upload icon opens a ChooseDialog
 * that either starts UploadVideoActivity or asks for a question id and posts the upload from this
 * screen. A finished upload, whether from here or from an EventBus Millis event, sets the row's
 * uploadFlag to 1 and redraws only that row.
 */
package com.mm.whiteboard.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import app.dialog.ChooseDialog
import app.ext.launch
import app.ext.launchMain
import app.ext.toRequestBody
import app.media.DensityUtils
import app.model.Millis
import app.network.ApiClient
import com.mm.whiteboard.R
import com.mm.whiteboard.adapter.MineVideoAdapter
import com.mm.whiteboard.common.BaseActivity
import com.mm.whiteboard.databinding.ActivityMineRecordBinding
import com.mm.whiteboard.entity.MineVideo
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MineRecordActivity : BaseActivity() {
    private val binding by lazy { ActivityMineRecordBinding.inflate(layoutInflater) }

    private val adapter by lazy { MineVideoAdapter() }

    /**
     * Holds the loaded rows. Click positions and upload results index into it to read videoId and
     * to set uploadFlag.
     */
    private val videoList = mutableListOf<MineVideo>()

    override fun createContentView(): View {

        return binding.root
    }

    override fun initData() {
        // Cleared before the request so that a repeated initData does not append a second copy of
        // the rows.
        videoList.clear()
        launch {
            val result = ApiClient.apiService.getVideoList()
            // On a failed result the list stays empty and the adapter gets no new data.
            if (result.isSuccess) {
                videoList.addAll(result.rows)
                adapter.setNewData(videoList)
            }
        }

    }

    override fun initListener() {
        binding.imageView.setOnClickListener {
            finish()
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.play -> {
                    launch {
                        // position is the adapter position of the tapped row and picks the
                        // matching entry from videoList.
                        val id = videoList[position].videoId
                        val result = ApiClient.apiService.getVideoDetail(id)
                        if (result.isSuccess && result.data != null) {
                            val intent = Intent(this@MineRecordActivity, VideoPlayerActivity::class.java)
                            // The URL and name come from the detail response, not from the list
                            // row.
                            intent.putExtra("VIDEO_PATH", result.data!!.videoUrl)
                            intent.putExtra("VIDEO_NAME", result.data!!.videoName)
                            launchIntent(intent)
                        } else {
                            showToast("视频信息获取失败")
                        }
                    }
                }
                R.id.upload_icon -> {
                    val dialog = ChooseDialog(this, object : ChooseDialog.OptionListener {
                        override fun onClick(v: View) {
                            when (v.id) {
                                R.id.btn_personal -> {
                                    val intent = Intent(this@MineRecordActivity, UploadVideoActivity::class.java)
                                    // UploadVideoActivity receives only the videoId, under this
                                    // key.
                                    intent.putExtra("extras.video.id", videoList[position].videoId)
                                    launchIntent(intent)
                                }
                                R.id.btn_question -> {
                                    // The question-id path uploads from this screen instead of
                                    // opening another activity.
                                    showQuestionPopup(position)
                                }
                            }
                        }
                    })
                    dialog.show()
                }
            }

        }
    }

    override fun initView() {
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so onEvent only receives events while
        // this activity exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard skips unregister when registration did not happen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Compares event.millis with each row's videoId. Every matching row gets uploadFlag 1 and a
     * redraw of that row alone, so a value equal to the videoId at index 3 refreshes only row 3.
     */
    @Subscribe
    fun onEvent(event: Millis) {
        videoList.forEachIndexed { index, mineVideo ->
            if (mineVideo.videoId == event.millis) {
                mineVideo.uploadFlag = 1
                adapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * Sends the video with type 2 and the entered question id. dismissLoading runs on both the
     * failure path and after the response, so it follows the "上传中" message either way.
     */
    private fun doUploadByQuestionId(position: Int, questionId: Long) {
        // The row object is captured before the coroutine runs, so the later flag update goes to
        // this object even if initData has since replaced the list contents.
        val video = videoList[position]
        launchMain({
            showToast("网络加载失败")
            dismissLoading()
        }) {
            showMessageInActivity(this@MineRecordActivity, "上传中")

            val map = HashMap<String, Any>()
            map["videoId"] = video.videoId
            map["type"] = 2
            map["questionId"] = questionId

            val result = ApiClient.apiService.uploadPersonResource(map.toRequestBody())
            dismissLoading()
            if (result.isSuccess) {
                showToast("上传成功")
                // Same update as onEvent: set the flag on the row object, then notify only its
                // position.
                video.uploadFlag = 1
                adapter.notifyItemChanged(position)
            } else {
                showToast(result.msg)
            }
        }
    }

    private fun showQuestionPopup(position: Int) {
        launch {
            // The popup appears 500 ms after the dialog button tap.
            delay(500)

            //加载弹窗布局
            val popWindow = PopupWindow(this@MineRecordActivity)
            val view = layoutInflater.inflate(R.layout.layout_question_popup, null, false)
            val etQuestion = view.findViewById<EditText>(R.id.etQuestionId)
            val btnOk = view.findViewById<Button>(R.id.btnOk)

            btnOk.setOnClickListener {
                // Blank input shows a toast and keeps the popup open. Only non-blank text is
                // parsed to a Long and uploaded.
                if (etQuestion.text.toString().isBlank()) {
                    showToast("请输入题目id")
                    return@setOnClickListener
                }
                doUploadByQuestionId(position, etQuestion.text.toString().toLong())
                // The popup closes right after the upload call is made.
                popWindow.dismiss()
            }

            popWindow.contentView = view
            popWindow.width = DensityUtils.dp2px(this@MineRecordActivity, 300f)
            popWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Focusable lets the EditText take keyboard input. The background drawable together
            // with isOutsideTouchable lets a tap outside the popup dismiss it.
            popWindow.isFocusable = true
            popWindow.setBackgroundDrawable(BitmapDrawable())
            popWindow.animationStyle = R.style.BottomPopupAnimation
            popWindow.isOutsideTouchable = true
            // Anchored to the window's decor view and centred with no offset.
            popWindow.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
        }
    }
}

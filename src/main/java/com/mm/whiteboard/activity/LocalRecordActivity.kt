/*
 * Lists the .mp4 recordings in the app's movies directory, marks those already uploaded, and lets
 * the user play, delete or upload each one. initData reads the list of uploaded names from
 * SharedPrefs on an IO coroutine, scans the directory and fills records, the list the adapter
 * shows. An upload first asks the API for a video id and upload credentials, then runs the VOD
 * upload client, whose callbacks update the row's progress. On success the video is registered
 * with the API and its file name is appended to the same SharedPrefs list. Deleting files reruns
 * initData to rebuild the list from disk.
 */
package com.mm.whiteboard.activity

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.sdk.android.vod.upload.VODUploadCallback
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodInfo
import com.google.gson.reflect.TypeToken
import com.mm.whiteboard.R
import com.mm.whiteboard.adapter.LocalRecordAdapter
import com.mm.whiteboard.bean.LocalRecord
import com.mm.whiteboard.common.BaseActivity
import com.mm.whiteboard.databinding.ActivityLocalRecordBinding
import com.mm.whiteboard.entity.CreateVodDto
import app.ext.launch
import app.ext.launchIo
import app.ext.launchMain
import app.ext.toRequestBody
import app.media.FileUtils
import app.media.GsonHelper
import app.media.SessionManager
import app.media.SharedPrefs
import app.network.ApiClient
import java.io.File
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale

class LocalRecordActivity : BaseActivity() {

    private val binding by lazy { ActivityLocalRecordBinding.inflate(layoutInflater) }
    private val adapter by lazy { LocalRecordAdapter() }

    /**
     * This list is shared with the adapter through setNewData, and item-click positions index
     * straight into it.
     */
    private val records = mutableListOf<LocalRecord>()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    override fun createContentView(): View {
        return binding.root
    }

    override fun initData() {
        // Cleared at once so that a reload after deletion does not duplicate entries; the scan
        // below refills it later on the UI thread.
        records.clear()
        launchIo {
            // Uploaded names are stored as a JSON string array. An absent or unparsable value
            // gives an empty list, so every file then shows as not uploaded.
            val uploadFiles = SharedPrefs.get("sp_upload_files", "")
            val uploads: List<String> = uploadFiles?.let {
                val type = object : TypeToken<List<String>>() {}.type
                GsonHelper.fromJson<List<String>>(it, type) ?: listOf()
            } ?: listOf()
            val recordFile = FileUtils.getMoviesDir(this@LocalRecordActivity)
            if (recordFile.exists() && recordFile.isDirectory) {
                // This is a substring match, so a name with .mp4 anywhere in it qualifies, not
                // only at the end.
                recordFile.listFiles()?.filter {
                    it.name.contains(".mp4")
                }?.map {
                    val localRecord = LocalRecord(
                        name = it.name,
                        createTime = dateFormat.format(it.lastModified()),
                        path = it.absolutePath,
                    )
                    // Uploaded state is matched by bare file name, not by full path.
                    if (uploads.contains(it.name)) {
                        localRecord.isUpload = true
                    }
                    localRecord
                }?.toList()?.let { runOnUiThread { records.addAll(it); adapter.notifyDataSetChanged() } }
            }
        }
        // Runs before the IO scan finishes, so the adapter gets the still-empty shared list, which
        // the scan fills and then notifies.
        adapter.setNewData(records)
    }

    override fun initListener() {
        binding.ivBack.setOnClickListener { finish() }
        // Both buttons call checkFiles, which flips the current mode, so each acts as a toggle.
        binding.tvCheck.setOnClickListener { checkFiles() }
        binding.tvCancel.setOnClickListener { checkFiles() }
        binding.tvDelete.setOnClickListener {
            // Delete only acts in selection mode. With nothing checked it warns and stays in that
            // mode; otherwise it deletes the files and leaves selection mode.
            if (adapter.selectMode) {
                val selectFiles = records.filter { it.checked }.map { it.path }.toList()
                if (selectFiles.isEmpty()) {
                    showToast("请选择需要删除的文件")
                    return@setOnClickListener
                } else {
                    deleteFiles(selectFiles)
                }
                checkFiles()
            }
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.upload_icon -> {
                    // The position is captured here, and every later upload callback uses it to
                    // refresh this row.
                    uploadRecord(position, applicationContext)
                }

                R.id.vip_icon -> {
                    deleteFiles(listOf(records[position].path))
                    showToast("删除成功")
                }

                R.id.play -> {
                    val intent = Intent(this, VideoPlayerActivity::class.java)
                    intent.putExtra("VIDEO_PATH", records[position].path)
                    intent.putExtra("VIDEO_NAME", records[position].name)
                    launchIntent(intent)
                }
            }
        }
        binding.tvMine.setOnClickListener {
            launchClass(MineRecordActivity::class.java)
        }
    }

    override fun initView() {
        binding.rvFileList.setAdapter(adapter)
        binding.rvFileList.setLayoutManager(LinearLayoutManager(this))
    }

    /**
     * Selection mode shows delete and cancel; normal mode shows mine and check.
     */
    private fun checkFiles() {
        if (adapter.selectMode) {
            adapter.selectMode = false
            binding.tvMine.visibility = View.VISIBLE
            binding.tvCheck.visibility = View.VISIBLE
            binding.tvDelete.visibility = View.GONE
            binding.tvCancel.visibility = View.GONE
        } else {
            adapter.selectMode = true
            binding.tvMine.visibility = View.GONE
            binding.tvCheck.visibility = View.GONE
            binding.tvDelete.visibility = View.VISIBLE
            binding.tvCancel.visibility = View.VISIBLE
        }
    }

    /**
     * Only existing regular files are deleted, and missing paths are skipped. Afterwards the list
     * is rebuilt from disk instead of being edited in place.
     */
    private fun deleteFiles(paths: List<String>) {
        paths.forEach { path ->
            val file = File(path)
            if (file.exists() && file.isFile) {
                file.delete()
            }
        }
        initData()
        showToast("删除成功")
    }

    /**
     * The upload has three steps: create the video on the API, push the file with the VOD client,
     * then register it with addVideo.
     */
    private fun uploadRecord(position: Int, appContext: Context) {
        val record = records[position]
        val file = File(record.path)
        // Exceptions thrown in the coroutine body, such as a failed createUploadVideo request,
        // arrive in this handler.
        launchMain({
            Log.d("test1111", "exception: ${it.message}")
            Log.e("test111", it.message, it)
            showToast("上传失败")
            dismissDialog()
        }) {
            // Setting progress to 0 resets the row and clears an earlier -1 failure marker.
            record.progress = 0
            adapter.notifyItemChanged(position)
            // The size in MB is rounded to two decimals, e.g. 1,650,000 / 1,048,576 = 1.5736,
            // which becomes 1.57.
            val fileSizeMb =
                BigDecimal((file.length() / 1024.0 / 1024.0)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toDouble()
            // The create call only gets whole megabytes: 1.57 becomes 1, and a file under 1 MB
            // sends 0.
            val fileSize = fileSizeMb.toLong()
            val response = ApiClient.apiService.createUploadVideo(
                file.name, file.nameWithoutExtension, fileSize
            )
            if (!response.isSuccess) {
                showToast("上传失败")
                dismissDialog()
                return@launchMain
            }
            // Missing response fields become empty strings and are still passed to the uploader.
            val videoId = response.data?.videoId ?: ""
            val uploadAuth = response.data?.uploadAuth ?: ""
            val uploadAddress = response.data?.uploadAddress ?: ""

            val uploader = VODUploadClientImpl(appContext)
            uploader.setRegion("cn-shanghai")
            uploader.setRecordUploadProgressEnabled(true)
            uploader.init(object : VODUploadCallback() {
                override fun onUploadTokenExpired() {
                    System.out.println("onExpired ------------- ")
                }

                override fun onUploadStarted(uploadFileInfo: UploadFileInfo) {
                    // 文件开始上传
                    System.out.println("onUploadStarted ------------- ")
                    // The credentials from createUploadVideo are attached only once the client
                    // starts this file.
                    uploader.setUploadAuthAndAddress(uploadFileInfo, uploadAuth, uploadAddress)
                }

                override fun onUploadSucceed(uploadFileInfo: UploadFileInfo) {
                    // 文件上传成功
                    System.out.println("onfailed ------------------ " + uploadFileInfo.filePath + " ")
                    // videoUrl carries the videoId from createUploadVideo, and fileSize uses the
                    // two-decimal MB value rather than the truncated one.
                    val params = hashMapOf(
                        "videoName" to file.nameWithoutExtension,
                        "videoUrl" to videoId,
                        "createId" to SessionManager.getUserId(),
                        "fileSize" to fileSizeMb,
                    )
                    launch(onError = { showToast("上传失败") }) {
                        val response = ApiClient.apiService.addVideo(params.toRequestBody())
                        // Only a video the server has registered counts as uploaded.
                        if (!response.isSuccess) {
                            showToast("上传失败")
                            return@launch
                        }
                        //上传成功，保存到上传文件列表内
                        val uploadFiles = SharedPrefs.get("sp_upload_files", "")
                        val uploads: MutableList<String> = uploadFiles?.let {
                            val type = object : TypeToken<MutableList<String>>() {}.type
                            // If parsing yields null, the elvis below falls back to a new empty
                            // list.
                            GsonHelper.fromJson<MutableList<String>>(it, type)
                        } ?: mutableListOf()
                        // There is no duplicate check, so uploading the same file again appends
                        // its name a second time.
                        uploads.add(file.name)
                        SharedPrefs.put("sp_upload_files", GsonHelper.toJson(uploads))

                        // Set only after the server registration succeeds and the name is
                        // persisted, so the row and SharedPrefs agree.
                        record.isUpload = true
                        runOnUiThread {
                            adapter.notifyItemChanged(position)
                        }
                    }
                }

                override fun onUploadFailed(
                    uploadFileInfo: UploadFileInfo,
                    errorCode: String,
                    errorMsg: String
                ) {
                    // 文件上传失败
                    Log.e("Upload", errorCode + errorMsg)
                    System.out.println("onfailed ------------------ " + uploadFileInfo.filePath + " " + errorCode + " " + errorMsg)
                    // A progress of -1 marks the row as failed for the adapter.
                    record.progress = -1
                    runOnUiThread {
                        showToast("上传失败")
                        adapter.notifyItemChanged(position)
                    }
                }

                override fun onUploadProgress(uploadFileInfo: UploadFileInfo, uploadedSize: Long, totalSize: Long) {
                    // This is an integer percent, e.g. 3 MB of 8 MB uploaded gives 300 / 8 = 37.
                    val percent = uploadedSize * 100 / totalSize
                    record.progress = percent.toInt()
                    // The row refresh is posted to the UI thread, as in the other callbacks.
                    runOnUiThread {
                        adapter.notifyItemChanged(position)
                    }
                }
            })
            val uploadInfo = VodInfo()
            uploadInfo.setTitle(file.nameWithoutExtension)
            uploadInfo.setDesc("")
            uploadInfo.setCateId(null)
            uploadInfo.setIsProcess(true)
            // The file is queued with its title, and start then begins the transfer, which
            // triggers onUploadStarted.
            uploader.addFile(record.path, uploadInfo)
            uploader.start()
        }
    }
}

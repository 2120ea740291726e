/*
 * Lists materials fetched from the server and downloads a chosen one into the app's PDF directory.
 * The saved file is named from the material's name plus its URL's extension. initListener empties
 * the list, then fills it from the API inside a coroutine and refreshes the adapter. A tap on a
 * row's download view calls downloadMaterial, which refuses targets outside the PDF directory and
 * skips files already present. Otherwise it streams the file while a progress message updates.
 * Rows are marked downloaded through the isDownLoad flag and redrawn by position.
 */
package com.mm.whiteboard.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import app.download.DownloadManager
import app.ext.launch
import app.media.FileUtils
import app.network.ApiClient
import app.network.SelectionListener

import com.mm.whiteboard.R
import com.mm.whiteboard.adapter.RemoteMaterialAdapter
import com.mm.whiteboard.bean.RemoteMaterial
import com.mm.whiteboard.common.BaseActivity
import com.mm.whiteboard.databinding.ActivityMaterialRemoteBinding

import java.io.File

class MaterialRemoteActivity : BaseActivity() {

    private val binding by lazy { ActivityMaterialRemoteBinding.inflate(layoutInflater) }
    private val adapter by lazy { RemoteMaterialAdapter() }

    private val materials: MutableList<RemoteMaterial> = mutableListOf<RemoteMaterial>()
    override fun createContentView(): View {
        return binding.root
    }

    override fun initListener() {
        materials.clear()
        // The empty list is pushed before the request so old rows vanish while loading. The later
        // addAll changes this same list, and notifyDataSetChanged then shows it.
        adapter.setNewData(materials)
        launch {
            val response = ApiClient.apiService.getMaterials()
            if (response.isSuccess) {
                response.rows.map { netData ->
                    val remoteMaterial = RemoteMaterial(
                        netData.materialName,
                        netData.createTime,
                        netData.materialUrl
                    )
                    val extension = FileUtils.getFileExtension(netData.materialUrl)
                    remoteMaterial.fileType = FileUtils.getFileTypeByExtension(extension)
                    // For example, a name "Notes" and a URL whose extension is "pdf" give
                    // "Notes.pdf". This name decides where the download is stored and whether it
                    // counts as already present.
                    remoteMaterial.fileName = "${netData.materialName}.$extension"
                    remoteMaterial
                }.apply { materials.addAll(toList()) }
                adapter.notifyDataSetChanged()
            } else {
                // On failure the list stays empty and the server's message is shown.
                showToast(response.msg)
            }
        }
    }

    override fun initData() {
        binding.ivBack.setOnClickListener { finish() }
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.download -> {
                    downloadMaterial(position)
                }
            }
        }
    }

    override fun initView() {
        binding.rvFileList.adapter = adapter
        binding.rvFileList.layoutManager = LinearLayoutManager(this)
    }

    private fun downloadMaterial(position: Int) {
        val remoteMaterial = materials[position]
        val file = FileUtils.getPdfFile(this, remoteMaterial.fileName)
        // Checked before anything touches the disk, because the file name is built from server
        // data.
        if (!isInsidePdfDir(file)) {
            showToast("下载失败")
            return
        }
        // An existing file counts as downloaded without being compared to the remote copy.
        if (file.exists()) {
            showToast("已下载")
            remoteMaterial.isDownLoad = true
            adapter.notifyItemChanged(position)
            return
        }
        showMessageInActivity(this, "下载中")
        val url = remoteMaterial.url
        // Each callback posts its UI work through runOnUiThread, so views and the adapter are
        // touched only on the main thread.
        DownloadManager.download(url, file, object : SelectionListener {
            override fun onProgress(progress: Int) {
                runOnUiThread {
                    showMessage("下载中 : $progress %")
                }
            }

            override fun onFailure() {
                runOnUiThread {
                    // The file made for the download goes, so it does not count as downloaded.
                    file.delete()
                    showToast("下载失败")
                    dismissLoading()
                }
            }

            // The row is marked downloaded only on success.
            override fun onSuccess() {
                runOnUiThread {
                    showToast("下载成功")
                    dismissLoading()

                    remoteMaterial.isDownLoad = true
                    adapter.notifyItemChanged(position)
                }
            }
        })
    }

    private fun isInsidePdfDir(file: File): Boolean {
        val basePath = FileUtils.getPdfDir(this).canonicalPath
        // The trailing separator stops a sibling such as "/data/pdfs/a.pdf" from passing when the
        // base is "/data/pdf". Canonical paths resolve ".." segments, so a name like "../x.pdf"
        // lands outside the directory and is refused.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return file.canonicalPath.startsWith(prefix)
    }
}

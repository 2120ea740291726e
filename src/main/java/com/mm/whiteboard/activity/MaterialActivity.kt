/*
 * Shows the files in the app's PDF directory as a list. A tap either returns the chosen file's
 * path to the caller as the "select_result" extra, or, in selection mode, marks files to delete
 * together. initListener rebuilds the shared materials list from disk. It runs again on every
 * resume and after each deletion, so the list tracks the directory. The selection flag lives on
 * the adapter. toggleSelectionMode flips it and swaps the toolbar buttons, and the click and
 * delete handlers read the flag to decide what a tap does.
 */
package com.mm.whiteboard.activity

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import app.media.FileUtils

import com.mm.whiteboard.adapter.LocalMaterialAdapter
import com.mm.whiteboard.bean.LocalMaterial
import com.mm.whiteboard.common.BaseActivity
import com.mm.whiteboard.databinding.ActivityMaterialBinding

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class MaterialActivity : BaseActivity() {

    private val binding by lazy { ActivityMaterialBinding.inflate(layoutInflater) }
    private val adapter by lazy { LocalMaterialAdapter() }

    private val materials: MutableList<LocalMaterial> = mutableListOf<LocalMaterial>()
    /**
     * Formats each file's last-modified time as year-month-day and 24-hour time, in the device's
     * locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    override fun createContentView(): View {
        return binding.root
    }

    override fun initListener() {
        // Cleared first because this runs repeatedly. Rows are rebuilt as new objects, so checked
        // marks from an earlier pass are not carried over.
        materials.clear()
        val pdfDir = FileUtils.getPdfDir(this)
        if (pdfDir.exists() && pdfDir.isDirectory) {
            // listFiles gives null when the directory cannot be read, which leaves the list empty.
            // Subdirectories are listed as rows too.
            pdfDir.listFiles()?.map {
                LocalMaterial(
                    it.name,
                    dateFormat.format(it.lastModified()),
                    it.absolutePath
                ).apply { fileType = FileUtils.getFileType(it.path) }
            }?.run { materials.addAll(toList()) }
        }
        adapter.setNewData(materials)
        // The empty view covers both a missing directory and one with no entries.
        if (materials.isEmpty()) {
            binding.viewEmpty.visibility = View.VISIBLE
        } else {
            binding.viewEmpty.visibility = View.GONE
        }
    }

    override fun initData() {
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.selectMode) {
                // In selection mode a tap only flips the row's checked flag and redraws that row.
                // It neither returns nor opens the file.
                val localMaterial = adapter.data[position]
                localMaterial.checked = !localMaterial.checked
                adapter.notifyItemChanged(position)
            } else {
                val path = materials[position].path
                val intent = Intent()
                intent.putExtra("select_result", path)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        binding.tvRemote.setOnClickListener { launchClass(MaterialRemoteActivity::class.java) }
    }

    override fun initView() {
        binding.ivBack.setOnClickListener { finish() }
        binding.tvDelete.setOnClickListener {
            if (adapter.selectMode) {
                // Only checked rows are deleted. With none checked, the user is asked to choose
                // files and selection mode stays on.
                val filter = materials.filter { it.checked }.map { it.path }
                if (filter.isEmpty()) {
                    showToast("请选择需要删除的文件")
                    return@setOnClickListener
                }
                deleteFiles(filter)
                // After deleting, selection mode is switched off, which restores the browse
                // buttons.
                toggleSelectionMode()
            }
        }
        binding.tvCheck.setOnClickListener {
            toggleSelectionMode()
        }
        binding.tvCancel.setOnClickListener {
            toggleSelectionMode()
        }
        binding.rvFileList.adapter = adapter
        binding.rvFileList.layoutManager = LinearLayoutManager(this)
    }

    override fun onResume() {
        super.onResume()
        initListener()
    }

    private fun deleteFiles(list: List<String>) {
        for (path in list) {
            val file = File(path)
            // Directories and paths that no longer exist are skipped. The result of delete is not
            // checked, so success is reported either way.
            if (file.exists() && file.isFile) {
                file.delete()
            }
        }
        initListener()
        showToast("删除成功")
    }

    // Switches between browsing and multi-select delete mode
    private fun toggleSelectionMode() {
        if (adapter.selectMode) {
            adapter.selectMode = false
            binding.tvCheck.visibility = View.VISIBLE
            binding.tvRemote.visibility = View.VISIBLE
            binding.tvDelete.visibility = View.GONE
            binding.tvCancel.visibility = View.GONE
        } else {
            adapter.selectMode = true
            binding.tvCheck.visibility = View.GONE
            binding.tvRemote.visibility = View.GONE
            binding.tvDelete.visibility = View.VISIBLE
            binding.tvCancel.visibility = View.VISIBLE
        }
    }
}

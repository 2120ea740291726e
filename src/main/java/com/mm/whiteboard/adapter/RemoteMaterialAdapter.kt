/*
 * Binds RemoteMaterial items to rows with name, time and a type icon, plus a download button
 * reachable through the item-child click listener. Rows alternate background colour by position.
 */
package com.mm.whiteboard.adapter

import android.graphics.Color
import androidx.annotation.DrawableRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mm.whiteboard.R
import com.mm.whiteboard.bean.RemoteMaterial
import com.mm.whiteboard.common.FileType

/**
 * 远端文件列表适配器
 */
class RemoteMaterialAdapter: BaseQuickAdapter<RemoteMaterial, BaseViewHolder>(R.layout.item_remote_material) {
    override fun convert(helper: BaseViewHolder, item: RemoteMaterial) {
        with(item) {
            // The download button is visible only while isDownLoad is false.
            helper.setText(R.id.title, name)
                .setText(R.id.time, createTime)
                .setImageResource(R.id.icon,getFileIcon(fileType))
                .addOnClickListener(R.id.download)
                .setGone(R.id.download, !isDownLoad)
        }
        // Odd positions get the alternate colour; even ones are reset to white.
        if(helper.adapterPosition % 2 == 1) {
            helper.itemView.setBackgroundColor(Color.parseColor("#F9FFF7"))
        }else {
            helper.itemView.setBackgroundColor(Color.WHITE)
        }
    }

    @DrawableRes
    fun getFileIcon(fileType: FileType): Int {
        // Any type other than IMAGE, not only PDF, gets the PDF icon.
        return if(fileType == FileType.IMAGE) {
            R.drawable.ic_url_file
        }else {
            R.drawable.ic_pdf_file
        }
    }
}

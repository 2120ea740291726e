/*
 * Binds LocalMaterial items to rows showing name, creation time, a type icon and a checkbox that
 * appears only in selectMode. Each toggle writes into the bound item's checked flag through
 * CheckedListener, so the item list itself holds the selection.
 */
package com.mm.whiteboard.adapter

import android.graphics.Color
import android.widget.CompoundButton
import androidx.annotation.DrawableRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mm.whiteboard.R
import com.mm.whiteboard.bean.LocalMaterial
import com.mm.whiteboard.common.FileType

/**
 * 本地素材列表适配器
 */
class LocalMaterialAdapter : BaseQuickAdapter<LocalMaterial, BaseViewHolder>(R.layout.item_local_material) {

    /**
     * 是否多选模式
     */
    var selectMode: Boolean = false
        set(value) {
            // Rebinds every row so each checkbox's visibility follows the new mode.
            field = value
            notifyDataSetChanged()
        }
    
    override fun convert(helper: BaseViewHolder, item: LocalMaterial) {
        with(item) {
            // The listener is attached before setChecked so a recycled checkbox reports the
            // restored state to this item, not to the item it showed before.
            helper.setText(R.id.title, name)
                .setText(R.id.time, createTime)
                .setGone(androidx.appcompat.R.id.checkbox, selectMode)
                .setOnCheckedChangeListener(androidx.appcompat.R.id.checkbox, CheckedListener(this))
                .setChecked(androidx.appcompat.R.id.checkbox, checked)
                .setImageResource(R.id.icon, getFileIcon(fileType))
        }
        // Odd positions, such as 1 and 3, get the alternate colour; the else branch resets
        // recycled rows.
        if(helper.adapterPosition % 2 == 1) {
            helper.itemView.setBackgroundColor(Color.parseColor("#F9FFF7"))
        }else {
            helper.itemView.setBackgroundColor(Color.WHITE)
        }
    }

    @DrawableRes
    fun getFileIcon(fileType: FileType): Int {
        return if(fileType == FileType.IMAGE) {
            R.drawable.ic_url_file
        }else {
            R.drawable.ic_pdf_file
        }
    }

    class CheckedListener(private val material: LocalMaterial): CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            material.checked = isChecked
        }
    }
}

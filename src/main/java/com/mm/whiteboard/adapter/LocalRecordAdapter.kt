/*
 * Binds LocalRecord items to rows with name, time, upload state, a checkbox for selectMode and an
 * optional percentage. Checkbox toggles write into the item's checked flag; taps on the vip, play
 * and upload icons go to the adapter's item-child click listener.
 */
package com.mm.whiteboard.adapter

import android.graphics.Color
import android.widget.CompoundButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mm.whiteboard.R
import com.mm.whiteboard.bean.LocalRecord

/**
 * 本地记录列表适配器
 */
class LocalRecordAdapter: BaseQuickAdapter<LocalRecord, BaseViewHolder>(R.layout.item_local_record) {

    /**
     * 是否多选模式
     */
    var selectMode: Boolean = false
        set(value) {
            // Full rebind so every row shows or hides its checkbox.
            field = value
            notifyDataSetChanged()
        }
    
    override fun convert(helper: BaseViewHolder, item: LocalRecord) {
        with(item) {
            // upload_icon shows only while isUpload is false, and uploaded shows only while it is
            // true.
            helper.setText(R.id.title, name)
                .setText(R.id.time,createTime)
                .addOnClickListener(R.id.vip_icon, R.id.play, R.id.upload_icon)
                .setGone(androidx.appcompat.R.id.checkbox, selectMode)
                .setOnCheckedChangeListener(androidx.appcompat.R.id.checkbox, CheckedListener(this))
                .setChecked(androidx.appcompat.R.id.checkbox, checked)
                .setGone(R.id.upload_icon, !isUpload)
                .setGone(R.id.uploaded, isUpload)
            // A progress of -1 hides the percentage; any other value is shown as text, so 45
            // becomes "45%".
            if(progress == -1) {
                helper.setGone(R.id.tv_percent,false)
            }else {
                helper.setText(R.id.tv_percent, "$progress%")
                    .setGone(R.id.tv_percent,true)
            }
        }
        // Both branches are needed because recycled rows keep their previous background.
        if(helper.adapterPosition % 2 == 1) {
            helper.itemView.setBackgroundColor(Color.parseColor("#F9FFF7"))
        }else {
            helper.itemView.setBackgroundColor(Color.WHITE)
        }
    }

    class CheckedListener(private val record: LocalRecord):CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            record.checked = isChecked
        }
    }

}

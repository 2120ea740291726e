/*
 * Shows SketchData thumbnails as a numbered page list and highlights the row at selectedPosition;
 * changing that position rebinds all rows.
 */
package com.mm.whiteboard.adapter

import android.graphics.drawable.BitmapDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mm.whiteboard.R
import com.mm.whiteboard.bean.SketchData

/**
 * 白板编辑对象列表适配器
 */
class SketchDataListAdapter: BaseQuickAdapter<SketchData, BaseViewHolder>(R.layout.item_sketch_data) {
    
    /**
     * 选中位置
     */
    var selectedPosition = 0
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }
        
    override fun convert(helper: BaseViewHolder, item: SketchData) {
        //第一个不要上边距
        if(helper.adapterPosition != 0) {
            // Every row after the first gets a 20-pixel top margin; the else branch clears it
            // because a recycled view may still carry one.
            val params = helper.itemView.layoutParams as RecyclerView.LayoutParams
            params.setMargins(0, 20, 0,0)
            helper.itemView.layoutParams = params
        } else {
            (helper.itemView.layoutParams as RecyclerView.LayoutParams).topMargin = 0
        }
        val drawable = BitmapDrawable(mContext.resources, item.thumbnailBM)
        // The page label is one-based, so position 0 shows "1".
        helper.setImageDrawable(R.id.thumbnail,drawable)
            .setText(R.id.maxPage, (helper.adapterPosition + 1).toString())
        // Only the row whose position equals selectedPosition is marked selected.
        helper.itemView.findViewById<View>(R.id.root_page_item)
            .isSelected = selectedPosition == helper.adapterPosition
    }
    
}

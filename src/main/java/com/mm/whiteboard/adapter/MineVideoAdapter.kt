/*
 * Binds MineVideo items to rows with name, creation time, an uploaded marker shown only when
 * isUpload is true, and a cover image; taps on the upload and play icons go to the item-child
 * click listener.
 */
package com.mm.whiteboard.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mm.whiteboard.R
import com.mm.whiteboard.entity.MineVideo

/**
 * 我的视频列表适配器
 */
class MineVideoAdapter: BaseQuickAdapter<MineVideo, BaseViewHolder>(R.layout.item_mine_video) {
    override fun convert(helper: BaseViewHolder, item: MineVideo) {
        with(item) {
            helper.setText(R.id.title, videoName)
                .setText(R.id.time, createTime)
                .setGone(R.id.uploaded, isUpload)
            // Glide loads coverUri asynchronously into the cover view.
            Glide.with(mContext)
                .load(coverUri)
                .into(helper.getView<ImageView>(R.id.iv_cover))
            helper.addOnClickListener(R.id.upload_icon, R.id.play)
        }
    }
}

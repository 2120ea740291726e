/*
 * Remote file by URL; type defaults to UN_KNOW, fileName to empty, isDownLoad to false.
 */
package com.mm.whiteboard.bean

import com.mm.whiteboard.common.FileType

data class RemoteMaterial(
    val name: String,
    val createTime: String,
    val url: String,
    var fileType: FileType = FileType.UN_KNOW,
    var fileName: String = "",
    var isDownLoad: Boolean = false
)

/*
 * Holds a local file's name, creation time, path, type and selection flag.
 */
package com.mm.whiteboard.bean

import com.mm.whiteboard.common.FileType

data class LocalMaterial(
    val name: String,
    val createTime: String,
    val path: String,
    var fileType: FileType = FileType.UN_KNOW,
    var checked: Boolean = false
)

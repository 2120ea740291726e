/*
 * Local item with name, time, path, upload and checked flags; progress defaults to -1.
 */
package com.mm.whiteboard.bean

data class LocalRecord(
    val name: String,
    val createTime: String,
    val path: String,
    var isUpload: Boolean = false,
    var checked: Boolean = false,
    var progress :Int = -1
)

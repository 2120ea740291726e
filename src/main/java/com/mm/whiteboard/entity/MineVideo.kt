/*
 * Video details; isUpload reads the mutable uploadFlag as a boolean.
 */
package com.mm.whiteboard.entity

data class MineVideo(val videoId: Long,
                     val videoName: String,
                     val coverUri: String,
                     val videoUrl: String,
                     var uploadFlag: Int,
                     val fileSize: Float,
                     val createTime: String) {
    val isUpload: Boolean
        get() {
            // Only 1 yields true; any other value, such as 0 or 2, yields false.
            return when(uploadFlag) {
                1 -> true
                else -> false
            }
        }
}

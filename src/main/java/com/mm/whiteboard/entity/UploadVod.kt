/*
 * Plain immutable holder of five strings describing one video.
 */
package com.mm.whiteboard.entity

data class UploadVod(
    val playAuth: String,
    val videoId: String,
    val requestId: String,
    val title: String,
    val coverUrl: String
)

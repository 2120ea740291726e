package com.mm.whiteboard.entity

/**
 * 问题
 */
data class Question(
    val questionId: Long,
    val title: String,
    val type: String,
    val picUrl: String
)

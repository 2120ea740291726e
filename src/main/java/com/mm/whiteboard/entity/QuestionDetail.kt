package com.mm.whiteboard.entity

/**
 * 问题详情
 */
data class QuestionDetail(
    val picUrl: String,
    val questionId: Long,
    val createTime: Long,
    val picId: Int
)

package com.mm.whiteboard.entity

/**
 * 版本教材章节树(关联用)
 */
data class RelationShopTree(
    val subjectId: Long,
    val subjectName: String,
    val editions: List<EditionResponse>
)

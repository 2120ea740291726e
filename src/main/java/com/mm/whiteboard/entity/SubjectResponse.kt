/*
 * Pairs a subject's numeric id with its display name.
 */
package com.mm.whiteboard.entity

data class SubjectResponse(
    val subjectid: Int,
    val subjectname: String
)

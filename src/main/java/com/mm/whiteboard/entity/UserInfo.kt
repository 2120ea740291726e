package com.mm.whiteboard.entity

/**
 * The signed-in user as the backend returns it; schools hold grades, grades hold classes.
 */
data class UserInfo(val userId: Long,
                    val nickName: String?,
                    val busiSchool: List<School>?,
                    val customerSubjects: List<Subject>?,
                    val serviceContact: String?) {

    data class School(val schoolName: String, val grade: List<Grade>)

    data class Grade(val gradeName: String, val clazz: List<Clazz>)

    data class Clazz(val className: String)

    data class Subject(val subjectName: String)
}

/*
 * Holds one page of rows with a total; success means code 200.
 */
package com.mm.whiteboard.entity

data class BasePageResponse<out T>(val msg: String, val code: Int, val rows: List<T>, val total: Int) {

    val isSuccess: Boolean
        get() = this.code == 200
}

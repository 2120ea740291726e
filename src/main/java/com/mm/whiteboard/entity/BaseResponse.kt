/*
 * Wraps one data payload with a message; success means code 200.
 */
package com.mm.whiteboard.entity

data class BaseResponse<out T>(val msg: String, val code: Int, val data: T) {

    val isSuccess: Boolean
        get() = this.code == 200

}

/*
 * File kinds with integer codes 1 to 4; the beans default to UN_KNOW.
 */
package com.mm.whiteboard.common

enum class FileType(val code: Int) {

    IMAGE(1),

    PDF(2),

    VIDEO(3),

    UN_KNOW(4)
}

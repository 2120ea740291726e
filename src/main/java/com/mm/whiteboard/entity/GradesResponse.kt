/*
 * Holds one grade as an id paired with its name.
 */
package com.mm.whiteboard.entity

data class GradesResponse(val gradeid: Int, val gradename: String)

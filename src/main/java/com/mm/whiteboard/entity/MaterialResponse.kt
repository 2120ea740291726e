/*
 * Holds one material's name, numeric type, customer id, URL, picture suffix and creation time as
 * text.
 */
package com.mm.whiteboard.entity

data class MaterialResponse(val materialName: String,
                            val type: Int,
                            val customerId: Long,
                            val materialUrl: String,
                            val picSuffix: String,
                            val createTime: String)

/*
 * Recursive node; null children allowed, and isSelect defaults to false.
 */
package com.mm.whiteboard.entity

data class TreeNode(val id: Long,
                    val name: String,
                    val children: List<TreeNode>?,
                    var isSelect: Boolean = false
)

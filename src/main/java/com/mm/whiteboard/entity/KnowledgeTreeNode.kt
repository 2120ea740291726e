/*
 * Holds a knowledge node with two nullable child lists and converts it recursively into a
 * TreeNode.
 */
package com.mm.whiteboard.entity

data class KnowledgeTreeNode(val knowledgeId: Long,
                        val knowledgeName: String,
                        val secondNodeDtos: List<KnowledgeTreeNode>?,
                        val nodeDtos: List<KnowledgeTreeNode>?

) {

    fun toTreeNode() : TreeNode {
        var nodes: MutableList<TreeNode>? = null
        if (secondNodeDtos != null) {
            nodes = secondNodeDtos.map { it.toTreeNode() }.toMutableList()
        }
        // Runs last, so when both lists exist nodeDtos wins; with neither, children stay null.
        if (nodeDtos != null) {
            nodes = nodeDtos.map { it.toTreeNode() }.toMutableList()
        }
        return TreeNode(knowledgeId, knowledgeName, nodes)
    }
}

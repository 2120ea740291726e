/*
 * Shows a flat list of TreeNode items as rows with a title and a radio button reflecting isSelect.
 * Assigning nodes rebinds everything, and a click anywhere on a row is passed with its position to
 * the ItemClickListener given at construction, which each holder receives when created.
 */
package com.mm.whiteboard.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.screenrecord.callback.ItemClickListener
import com.mm.whiteboard.R
import com.mm.whiteboard.entity.TreeNode

/**
 * 展示树状结构适配器
 */
class TreeListAdapter(private val mLayoutInflater: LayoutInflater,
                      private val mItemClickListener: ItemClickListener): RecyclerView.Adapter<TreeListAdapter.TreeViewHolder>() {

    var nodes: List<TreeNode>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: TreeViewHolder, position: Int) {
        // With nodes null the count is 0, so this is not reached in that state.
        nodes?.get(position)?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TreeViewHolder {
        val itemView = mLayoutInflater.inflate(R.layout.item_tree_select, parent, false)
        val viewHolder = TreeViewHolder(itemView)
        // All holders share the one listener passed to the adapter.
        viewHolder.mItemClickListener = mItemClickListener
        return viewHolder
    }

    override fun getItemCount(): Int {
        return if(null == nodes) 0 else nodes!!.size
    }

    class TreeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var titleView: TextView? = itemView.findViewById<View>(R.id.title) as TextView
        var checkBox: RadioButton? = itemView.findViewById<View>(R.id.checkbox) as RadioButton
        var mItemClickListener: ItemClickListener? = null
        
        init {
            itemView.setOnClickListener(this)
        }
        
        fun bind(mData: TreeNode) {
            titleView?.text = mData.name
            checkBox?.isChecked = mData.isSelect
        }

        override fun onClick(view: View) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) when the holder is not currently
            // bound to a position.
            mItemClickListener?.onItemClick(view, adapterPosition)
        }
    }
}

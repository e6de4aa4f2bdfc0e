/*
 * Lists the children of one ProjectParamsGroup as single-choice rows in a popup. Tapping a row
 * clears isSelect on every sibling, marks the tapped child, redraws, and hands the whole group to
 * mOnClickListener. The selection lives on the child objects themselves, and mOnClickListener must
 * be set before the first tap.
 */
package com.solrotra.hjtsupervise.project

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.allen.library.SuperTextView
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.ProjectParamsChild
import com.solrotra.hjtsupervise.domain.ProjectParamsGroup

class ProjectPopConditionAdapter(var mData: ProjectParamsGroup?) : RecyclerView.Adapter<ProjectPopConditionAdapter.Holder>() {

    lateinit var mOnClickListener:OnClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_pop_project_condition,parent,false))

    /**
     * A null group, a null child list and an empty child list all give zero rows.
     */
    override fun getItemCount(): Int = if(mData?.child.isNullOrEmpty()){
        0
    }else{
        mData?.child!!.size
    }

    override fun onBindViewHolder(viewHolder: Holder, position: Int) {
        val bean = mData?.child!![position]
        viewHolder.itemView.findViewById<SuperTextView>(R.id.superText).setLeftString(bean.name)
        viewHolder.itemView.findViewById<SuperTextView>(R.id.superText).isSelected = bean.isSelect
        viewHolder.itemView.findViewById<SuperTextView>(R.id.superText).setOnClickListener {
            setSelect(bean)
            viewHolder.itemView.findViewById<SuperTextView>(R.id.superText).isSelected = bean.isSelect
            // A full redraw is needed because selecting one row clears the others.
            notifyDataSetChanged()
            mOnClickListener.onItemClick(mData!!)
        }
    }

    /**
     * 设置item的点击状态
     */
    private fun setSelect(bean: ProjectParamsChild) {
        // Tapping the row that is already selected changes nothing, so the last selected value
        // cannot be cleared from here.
        if (!bean.isSelect) {
            val child = mData?.child
            if(child != null){
                for (c in child) {
                    c.isSelect = false
                }
            }
            bean.isSelect = true
        }
    }

    interface OnClickListener {
        fun onItemClick(bean: ProjectParamsGroup)
          }

    class Holder(itemView: View):RecyclerView.ViewHolder(itemView)
}

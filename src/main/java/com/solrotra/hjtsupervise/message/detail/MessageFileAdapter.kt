/*
 * Shows a nullable list of message attachments as RecyclerView rows. Each row is a
 * MessageFileHolder inflated from item_message_file and filled by its bind method. A tap on a row
 * passes that row's item and position to mOnClickListener.
 */
package com.solrotra.hjtsupervise.message.detail

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtMessageFile

/**
 * mData may be null. getItemCount then reports zero rows, so the non-null access in
 * onBindViewHolder only runs on a non-empty list.
 */
class MessageFileAdapter(var mData: MutableList<GjtMessageFile>?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Must be assigned before any row is tapped, because reading an unset lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mOnClickListener: OnClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            MessageFileHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_file, parent, false))

    override fun getItemCount(): Int {
        return if (mData != null && mData!!.isNotEmpty()) {
            mData!!.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData!![position]
        val holder = viewHolder as MessageFileHolder
        holder.bind(bean)
        // A new listener is set on every bind, so a recycled itemView always reports the item and
        // position from its latest bind.
        viewHolder.itemView.setOnClickListener {
            mOnClickListener.onClick(bean, position)
        }
    }

    interface OnClickListener {
        fun onClick(bean: GjtMessageFile, position: Int)
    }
}

package com.solrotra.hjtsupervise.message

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtMessage

class MessageListAdapter(var mData: List<GjtMessage>?) : RecyclerView.Adapter<MessageHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)
        return MessageHolder(view)
    }

    override fun getItemCount(): Int {
        return if (mData != null && mData!!.isNotEmpty()) {
            mData!!.size
        } else 0
    }

    override fun onBindViewHolder(holder: MessageHolder, position: Int) {

        val bean = mData!![position]
        holder.bind(bean)
        holder.itemView.setOnClickListener {
            mOnClickListener.onClick(bean)
        }

    }

    interface OnClickListener {
        fun onClick(bean: GjtMessage)
    }

    lateinit var mOnClickListener: OnClickListener
}

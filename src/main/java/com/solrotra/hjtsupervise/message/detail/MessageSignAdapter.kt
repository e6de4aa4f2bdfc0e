package com.solrotra.hjtsupervise.message.detail

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtMessageDeal

/**
 * mData may be null or replaced at any time; notifyDataSetChanged is needed after replacing it.
 */
class MessageSignAdapter(var mData: MutableList<GjtMessageDeal>?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mIsReceipt = 0

    lateinit var mOnClickListener: OnClickListener

    interface OnClickListener {
        fun onClick(url: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MessageSignHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_sign, parent, false))
    }

    override fun getItemCount(): Int {
        // A null list counts as 0 items, so onBindViewHolder only dereferences mData when it is
        // non-null.
        return if (null == mData || mData!!.isEmpty()) 0 else mData!!.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData!![position]
        (viewHolder as MessageSignHolder).bind(bean, mIsReceipt)
        viewHolder.itemView.setOnClickListener {
        }
    }

    /**
     * Every bind reads this value, so rows already on screen change only after a rebind.
     */
    fun setIsReceipt(isReceipt: Int) {
        mIsReceipt = isReceipt
    }

}

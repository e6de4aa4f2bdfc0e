/*
 * RecyclerView adapter that shows each string of mData in the textName view of an item_simple_text
 * row.
 */
package com.solrotra.hjtsupervise.widget

import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solrotra.hjtsupervise.R

class SimpleTextAdapter(var mData: List<String>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_simple_text, parent, false)
        return Holder(view)
    }

    /**
     * A null or empty list shows nothing, so onBindViewHolder only reads mData when it has items.
     * After replacing mData, notify the adapter.
     */
    override fun getItemCount(): Int = if (mData != null && !mData!!.isEmpty()) mData!!.size else 0

    /**
     * The !! relies on getItemCount returning 0 for null data, so binding only happens when mData
     * has items.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Holder).bind(mData!![position])
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * textName is looked up on every bind rather than kept in the holder.
         */
        fun bind(s: String) {
            val textName = itemView.findViewById<TextView>(R.id.textName)
            textName.text = s
        }
    }

}

/*
 * RecyclerView adapter that inflates an icon-and-text item and sets each item's width to an equal
 * share of the width from AppWidthHeightUtil.
 */
package com.solrotra.hjtsupervise.widget

import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.util.AppWidthHeightUtil

class SimpleIconTextAdapter(var mData: List<String>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only in onCreateViewHolder, so a change affects only views created after it.
     */
    var spanCount: Int = 4//一行显示item项数目

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_simple_icon_text, parent, false)
        val w = AppWidthHeightUtil.getInstance().getWidth(view.context)
        // Integer division, e.g. a width of 1080 with spanCount 4 gives 270 px per item.
        val width = w / spanCount
        val layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
        view.layoutParams = layoutParams
        return Holder(view)
    }

    /**
     * A null or empty list still shows 8 items, which is two rows when spanCount is 4.
     */
    override fun getItemCount(): Int = if (mData != null && !mData!!.isEmpty()) mData!!.size else 8

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(s: String) {

        }
    }

}

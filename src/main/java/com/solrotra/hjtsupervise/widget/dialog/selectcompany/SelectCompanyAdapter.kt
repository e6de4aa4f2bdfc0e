/*
 * Binds a nullable list of GjtDict entries to single-choice rows, each showing the entry's value
 * and a pressed or unpressed select icon depending on whether its position equals selectPosition.
 * A row tap only forwards the entry and its position to mOnClickListener, and the owner decides
 * whether to change selectPosition and refresh.
 */
package com.solrotra.hjtsupervise.widget.dialog.selectcompany

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtDict
import kotlinx.android.synthetic.main.item_dialog_select_company.view.*

class SelectCompanyAdapter(var mData: List<GjtDict>?) : RecyclerView.Adapter<SelectCompanyAdapter.Holder>() {
    // A value of -1 means no row is marked, because no bound position ever equals it.
    var selectPosition = -1

    interface OnClickListener {
        fun onClick(selectDict: GjtDict, position: Int)
    }

    // Must be assigned before any row is tapped, or the click throws.
    lateinit var mOnClickListener: OnClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_select_company, parent, false))
    }

    override fun getItemCount(): Int = if (mData.isNullOrEmpty()) 0 else mData!!.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = mData!![position]
        holder.itemView.run {
            textName.text = bean.value
            if (selectPosition == position) {
                imgSelect.setImageResource(R.mipmap.gjt_ico_fbtz_select_press)
            } else {
                imgSelect.setImageResource(R.mipmap.gjt_ico_fbtz_select_unpress)
            }
            setOnClickListener {
                mOnClickListener.onClick(bean, position)
            }
        }
    }


    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)


}

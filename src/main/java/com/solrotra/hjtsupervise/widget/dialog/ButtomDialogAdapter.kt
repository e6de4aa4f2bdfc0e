/*
 * Shows a list of strings, one row each, with a pressed or unpressed check image depending on
 * whether the row's index equals selectPosition. A tap on a row passes that row's string and index
 * to mOnClickListener, which must be assigned before any row can be tapped.
 */
package com.solrotra.hjtsupervise.widget.dialog

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.solrotra.hjtsupervise.R

class ButtomDialogAdapter constructor(var mData:List<String>?):RecyclerView.Adapter<ButtomDialogAdapter.Holder>(){


    /**
     * -1 means nothing is selected: no adapter position equals it, so every row shows the
     * unpressed image.
     */
    var selectPosition:Int=-1
    /**
     * lateinit: a row tap throws if this was never assigned. ButtomDialogView assigns it right
     * after creating the adapter.
     */
    lateinit var mOnClickListener:OnClickListener
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_bottom,parent,false))
    }

    override fun getItemCount(): Int {
        if(mData!=null&&!mData!!.isEmpty()){
            return mData!!.size
        }
        return 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // mData!! cannot fail here, because getItemCount returns 0 for a null list, so no row is
        // bound until data is set.
        val bean=mData!![position]
        holder.itemView.findViewById<TextView>(R.id.textName).text=bean
        if(selectPosition==position){
            holder.itemView.findViewById<ImageView>(R.id.imgSelect).setImageResource(R.mipmap.gjt_ico_fbtz_select_press)
        }else{
            holder.itemView.findViewById<ImageView>(R.id.imgSelect).setImageResource(R.mipmap.gjt_ico_fbtz_select_unpress)
        }
        // The lambda keeps the string and position from the last bind of this row.
        holder.itemView.setOnClickListener {
            mOnClickListener.onClick(bean,position)
        }
    }

    class Holder constructor(itemView: View):RecyclerView.ViewHolder(itemView){



    }


    interface OnClickListener{
        fun onClick(selectStr:String,position: Int)
    }
}

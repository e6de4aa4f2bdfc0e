/*
 * Fills one sign-off row from a GjtMessageDeal with the user name, time, an optional opinion and a
 * status text plus icon. The status depends on three inputs: CWR_IS_READ, the adapter-wide
 * isReceipt flag and CWR_STATUS. Every view is looked up again with findViewById on each bind, so
 * nothing is cached between rows.
 */
package com.solrotra.hjtsupervise.message.detail

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtMessageDeal
import com.solrotra.hjtsupervise.util.StringUtil

class MessageSignHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: GjtMessageDeal, isReceipt:Int) {
        itemView.findViewById<TextView>(R.id.textName).setText(bean.CWR_USER_NAME)
        itemView.findViewById<TextView>(R.id.textTime).setText(bean.CWR_CONFIRM_TIME)
        // Both branches set visibility explicitly because a recycled holder may still carry the
        // visibility from an earlier row.
        if (StringUtil.isEmpty(bean.CWR_OPINION)){
            itemView.findViewById<TextView>(R.id.textDesc).visibility = View.GONE
        }else{
            itemView.findViewById<TextView>(R.id.textDesc).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.textDesc).setText(bean.CWR_OPINION)
        }
        // Any value other than 0 counts as read. For example, read 1, isReceipt 1 and status 0
        // gives "已启封" with the _jxz icon, the same icon an unread row gets.
        if (bean.CWR_IS_READ == 0){
            itemView.findViewById<TextView>(R.id.textStatus).setText("未启封")
            Glide.with(itemView.context).load(R.mipmap.gjt_ico_xxgx_qscl_jxz)
                    .into(itemView.findViewById<ImageView>(R.id.imgStatus))
        }else{
            // This text is the default for read rows and is only replaced at the next step when a
            // receipt is required and confirmed.
            itemView.findViewById<TextView>(R.id.textStatus).setText("已启封")
            if (isReceipt == 1){//需要回执
                if (bean.CWR_STATUS == 1){  //已处理
                    itemView.findViewById<TextView>(R.id.textStatus).setText("已确认")
                    Glide.with(itemView.context).load(R.mipmap.gjt_ico_xxgx_qscl_wc)
                            .into(itemView.findViewById<ImageView>(R.id.imgStatus))
                }else{
                    Glide.with(itemView.context).load(R.mipmap.gjt_ico_xxgx_qscl_jxz)
                            .into(itemView.findViewById<ImageView>(R.id.imgStatus))
                }
            }else{
                // Without a receipt requirement, a read row always gets the _wc icon, whatever
                // CWR_STATUS holds.
                Glide.with(itemView.context).load(R.mipmap.gjt_ico_xxgx_qscl_wc)
                        .into(itemView.findViewById<ImageView>(R.id.imgStatus))
            }
        }
    }
}

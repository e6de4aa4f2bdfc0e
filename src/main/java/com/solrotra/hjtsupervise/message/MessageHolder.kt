package com.solrotra.hjtsupervise.message

import android.support.v7.widget.RecyclerView
import android.view.View
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtMessage
import kotlinx.android.synthetic.main.item_message.view.*

class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(bean: GjtMessage) {

        itemView.textTitle.text = bean.CWR_UNIT_NAME
        itemView.textDesc.text = bean.CWR_TITLE
        itemView.textTime.text = bean.DATEFORMAT

        if (bean.CWR_IS_READ == 0) {
            itemView.imgNoRead.visibility = View.VISIBLE
        } else {
            itemView.imgNoRead.visibility = View.GONE
        }

        if (bean.ATTACHMENT_COUNT > 0) {
            itemView.imgFJ.visibility = View.VISIBLE
        } else {
            itemView.imgFJ.visibility = View.GONE
        }

        if (bean.CWR_IS_RECEIPT == 0) {
            itemView.imgStatus.visibility = View.GONE
        } else {

            itemView.imgStatus.visibility = View.VISIBLE

            if (bean.CWR_STATUS == 0) {
                itemView.imgStatus.setImageResource(R.mipmap.gjt_ico_xxgx_dclxyhz)
            } else {
                itemView.imgStatus.setImageResource(R.mipmap.gjt_ico_xxgx_yqr)
            }
        }
    }


}

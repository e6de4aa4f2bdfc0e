/*
 * Binds a nullable list of strings to rows that each show one entry. Tapping a row's add text
 * builds an mqqwpa chat URI from that entry and starts a VIEW intent for it. When no installed app
 * can handle the URI, the exception is caught and a toast asks the user to install QQ.
 */
package com.solrotra.hjtsupervise.my.setting.help

import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import kotlinx.android.synthetic.main.item_help_and_feed_back.view.*

class HelpAndFeedBackAdapter(var mData: List<String>?) : RecyclerView.Adapter<HelpAndFeedBackAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_help_and_feed_back, parent, false))
    }


    override fun getItemCount(): Int {
        // A null list is treated as empty, so no rows are created.
        return if (mData == null) 0 else mData!!.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // getItemCount is 0 for a null list, so binding only happens when mData holds entries.
        val bean = mData!![position]
        // The listener is set again on every bind, so a recycled row always captures its current
        // entry rather than the one it showed before.
        holder.itemView.textAdd.setOnClickListener {
            try {
                val url = "mqqwpa://im/chat?chat_type=wpa&uin=$bean"//uin是发送过去的qq号码
                holder.itemView.context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
            } catch (e: Exception) {
                holder.itemView.context.toast("请先安装QQ！")
            }
        }
        holder.itemView.textQQ.text = bean

    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
        }

    }


}

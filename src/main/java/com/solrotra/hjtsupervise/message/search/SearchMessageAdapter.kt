/*
 * Binds a list of GjtMessage rows into a RecyclerView of message search results and highlights the
 * current keyword in each title. Item count, view type and binding all index mData directly,
 * because no header rows are ever added. Tapping a row starts MessageDetialActivity with that
 * message's CWR_MESSAGE_ID. setKeyWord only stores the keyword, so it affects only rows bound
 * after the call.
 */
package com.solrotra.hjtsupervise.message.search

import android.content.Intent
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtMessage
import com.solrotra.hjtsupervise.message.detail.MessageDetialActivity
import com.solrotra.hjtsupervise.util.StringUtil

/**
 * Rows come straight from mData. A null list is treated like an empty one.
 */
class SearchMessageAdapter(var mData: List<GjtMessage>?) : RecyclerView.Adapter<SearchMessageAdapter.Holder>() {

    /**
     * This stays 0, so an adapter position is also the index into mData.
     */
    private var mHeaderCount: Int = 0
    private val VIEW_TYPE_HEADER = 0X01
    private val VIEW_TYPE_NORMAL = 0X02

    private var mKeyWord : String = ""

    /**
     * The adapter is not notified here, so rows already on screen keep their old highlight until
     * they are bound again.
     */
    fun setKeyWord(str : String){
        this.mKeyWord = str
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_message, parent, false))
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_NORMAL
    }

    /**
     * Returning 0 for a null or empty list means onBindViewHolder, with its non-null assertion on
     * mData, never runs without data.
     */
    override fun getItemCount(): Int {
        return if (mData.isNullOrEmpty()) {
            mHeaderCount
        } else {
            mHeaderCount + mData!!.size
        }
    }

    override fun onBindViewHolder(viewHolder: Holder, position: Int) {
        val bean = mData!![position]
        viewHolder.bind(bean,mKeyWord)
        // The listener is replaced on every bind, so a recycled row opens the message it shows
        // now, not one it showed before.
        viewHolder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var intent =  Intent(viewHolder.itemView.context,MessageDetialActivity::class.java)
                intent.putExtra("eaf_id",bean.CWR_MESSAGE_ID)
                viewHolder.itemView.context.startActivity(intent)
            }
        })
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: GjtMessage, keyWord : String) {
            val textTitle = itemView.findViewById<TextView>(R.id.textTitle)
            // A blank title is shown as empty text and is not passed to highlight.
            if(StringUtil.isNotEmpty(bean.CWR_TITLE)){
                textTitle.text = StringUtil.highlight(textTitle.context,bean.CWR_TITLE,keyWord,"#0079EC",0,0)
            } else {
                textTitle.text = ""
            }

            itemView.findViewById<TextView>(R.id.textSource).text = bean.CWR_UNIT_NAME

            itemView.findViewById<TextView>(R.id.textTime).text = bean.DATEFORMAT

        }
    }

}

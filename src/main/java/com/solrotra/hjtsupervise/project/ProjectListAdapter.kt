/*
 * Adapts a nullable list of Project into RecyclerView rows, optionally led by a header row.
 * hasHeadView drives getItemCount, getItemViewType and onBindViewHolder together, so turning it on
 * shifts every data position by one. A null or empty list yields no rows at all, header included.
 * Data rows are bound through ProjectHolder with mKeyword, and taps are reported to
 * mOnClickListener. Because that listener is lateinit, it must be assigned before any row is
 * tapped.
 */
package com.solrotra.hjtsupervise.project

import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.Project

class ProjectListAdapter(
        var mData: List<Project>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * TYPE_HEAD can only be set inside the companion. onCreateViewHolder treats every view type
     * other than TYPE_DEFAULT as the header.
     */
    companion object cont {
        val TYPE_DEFAULT = 0
        var TYPE_HEAD = 1
            private set
    }

    class HeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnClickListener {
        fun onItemClick(bean: Project)
    }

    lateinit var mOnClickListener: OnClickListener

    /**
     * Passed to every bind call; a null or empty list shows project names without highlighting.
     */
    var mKeyword: List<String>? = null
    var hasHeadView: Boolean = false//判断是否需要头部文字
    var mType: Int = ProjectFragment.TYPE_DEFAULT
    var mProjectCount: Int = 0//总列表数

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_DEFAULT) {
            return ProjectHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_project, parent, false))
        } else {
            return HeadHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_project_head, parent, false))
        }

    }

    override fun getItemCount(): Int {
        // With three projects and a header the count is 4. An empty list gives 0 even when
        // hasHeadView is true, so the header never appears alone.
        return if (mData == null || mData!!.isEmpty()) {
            0
        } else {
            if (hasHeadView) {
                mData!!.size + 1
            } else {
                mData!!.size
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        return if (hasHeadView && position == 0) {
            TYPE_HEAD
        } else {
            TYPE_DEFAULT
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (hasHeadView && position == 0) {
            val holder = viewHolder as HeadHolder
            // The header shows mProjectCount, which is set separately and need not equal mData's
            // size.
            val html = "<font color=\"#999999\">一共筛选出</font>" +
                    "<font color=\"#333895\">&nbsp;" + mProjectCount +
                    "&nbsp;</font>" +
                    "<font color=\"#999999\">个工程</font>"
            holder.itemView.findViewById<TextView>(R.id.textProjectCount).text = Html.fromHtml(html)

        } else {
            // With a header at position 0, the data index moves back by one, so position 1 maps to
            // mData[0].
            val bean = if (hasHeadView) mData!![position - 1] else mData!![position]
            val viewHolder = viewHolder as ProjectHolder
            viewHolder.bind(bean, mKeyword)
            // The click listener captures this row's bean, so each bind of a recycled holder
            // replaces the previous listener with one for the new project.
            viewHolder.itemView.setOnClickListener {
                mOnClickListener.onItemClick(bean = bean)
            }
        }

    }

}

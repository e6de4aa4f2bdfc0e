/*
 * Shows each Project as a row with its name, contractor unit and distance in metres, and passes a
 * tapped row's Project to mOnClickListener. The owner can replace mData and then call
 * notifyDataSetChanged. Because mOnClickListener is lateinit, it must be assigned before any row
 * is tapped.
 */
package com.solrotra.hjtsupervise.widget.dialog.nearbyproject

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.Project

class ProjectNearbyAdapter : RecyclerView.Adapter<ProjectNearbyAdapter.Holder> {

    var mData: List<Project>? = null
    lateinit var mOnClickListener: OnClickListener

    constructor(data: List<Project>?) {
        mData = data
    }

    class Holder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_project_nearby, parent, false))
    }

    override fun getItemCount(): Int {
        return mData?.run {
            if (!isEmpty()) size else 0
        } ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = mData?.get(position)
        holder.itemView.findViewById<TextView>(R.id.textProjectName).setText(bean?.projectName)//工程名
        holder.itemView.findViewById<TextView>(R.id.textSgName).setText(bean?.contractorUnitName)//承包单位
        // A null distance leaves "0", so the row reads "0m". Otherwise the distance is formatted
        // to two decimals, so 1234.5 shows as "1234.50m".
        var distance = "0"
        bean?.distance?.run {
            distance = String.format("%.2f", bean?.distance)
        }
        holder.itemView.findViewById<TextView>(R.id.textProjectRange).setText(distance + "m")//距离 m大约
        holder.itemView.setOnClickListener {
            mOnClickListener.onClick(bean)
        }

    }

    interface OnClickListener {
        fun onClick(bean: Project?)
    }
}

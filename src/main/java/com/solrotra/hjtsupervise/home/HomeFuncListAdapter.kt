/*
 * RecyclerView adapter that shows home modules as one flat list of group headers, each followed by
 * its function items. setData flattens the HomeModule list into mDataAll, a list of FuncType rows
 * tagged GROUP_ITEM_TYPE or CHILD_ITEM_TYPE. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all read that tag to pick the layout and the holder. Taps on enabled child rows
 * go to mOnClickListener, which must be assigned before any child is tapped.
 */
package com.solrotra.hjtsupervise.home

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.FuncType
import com.solrotra.hjtsupervise.domain.HomeModule
import java.util.ArrayList

class HomeFuncListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mData: List<HomeModule>? = null
    /**
     * Rebuilds mDataAll from scratch, but a null list leaves the previous rows in place. Positions
     * count across headers and children: module A with two icons and module B with one give A=0,
     * its icons 1 and 2, B=3 and its icon 4. Nothing here notifies the RecyclerView, so the caller
     * has to refresh the view.
     */
    fun setData(data: List<HomeModule>?) {
        mData = data
        if (mData != null) {
            if (mDataAll == null) {
                mDataAll = ArrayList()
            }
            mDataAll?.clear()
            var position = 0
            mData?.forEach {
                val groupBean = FuncType() //分组
                groupBean.name = it.moduleName
                groupBean.position = position
                groupBean.resCode = ""
                groupBean.type = GROUP_ITEM_TYPE
                mDataAll?.add(groupBean)
                position++
                it.iconInfos?.forEach {
                    val childBean = FuncType() //分组子项
                    childBean.name = it.name
                    childBean.id = it.id
                    childBean.icon = it.icon
                    childBean.link = it.link
                    childBean.resCode = it.resCode
                    childBean.status = it.status
                    childBean.position = position
                    childBean.type = CHILD_ITEM_TYPE
                    mDataAll?.add(childBean)
                    position++
                }
            }

        }
    }

    private var mDataAll: MutableList<FuncType>? = null

    override fun getItemViewType(position: Int): Int {
        // Any type other than GROUP_ITEM_TYPE is treated as a child. mDataAll is not null here,
        // because getItemCount returns 0 while it is null.
        return if (mDataAll!![position].type == GROUP_ITEM_TYPE) {
            GROUP_ITEM_TYPE
        } else {
            CHILD_ITEM_TYPE
        }
    }

    /**
     * Holds the two view type values that setData writes into each FuncType and that holder
     * selection compares against.
     */
    companion object cont {
        /**
         * 分组类型
         */
        val GROUP_ITEM_TYPE = 0

        /**
         * 子分项类型
         */
        var CHILD_ITEM_TYPE = 1
            private set
    }

    /**
     * Because the property is lateinit, tapping an enabled child before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mOnClickListener: OnClickListener

    interface OnClickListener {
        fun onClickItem(bean: FuncType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == GROUP_ITEM_TYPE) {
            GroupHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_func_group, parent, false)
            )
        } else {
            ChildHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_func_child, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        return if (mDataAll == null) {
            0
        } else {
            mDataAll!!.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mDataAll!![position]
        if (bean.type == GROUP_ITEM_TYPE) {
            holder as GroupHolder
            holder.bind(bean.name)
        } else {
            holder as ChildHolder
            holder.bind(bean)
            //item点击
            holder.itemView.setOnClickListener {
                // Status 0 marks a function that is not open yet: it shows a toast and never
                // reaches the listener. Any other status is forwarded.
                if (bean.status == 0) {
                    //未开启
                    it.context.toast("敬请期待~")
                    return@setOnClickListener
                }
                mOnClickListener.onClickItem(bean)
            }
        }
    }

    class GroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(name: String?) {
            itemView.findViewById<TextView>(R.id.textGroupName).text = name
        }
    }

    class ChildHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: FuncType) {
            itemView.findViewById<TextView>(R.id.textFuncName).text = bean.name
            //设置资源图片
            setIcon(bean.resCode, itemView.findViewById(R.id.imgIcon))
        }

        private fun setIcon(resCode: String?, imgIcon: ImageView) {
            // The placeholder is set first, so a recycled ImageView never keeps an earlier row's
            // icon when resCode is null or matches no case.
            imgIcon.setImageResource(R.mipmap.gjt_qyd_empty)
            if (resCode != null) {
                // Only these four resCode values have their own image, and any other code keeps
                // the placeholder.
                when (resCode) {
                    "SUPERV_APP_APPLICATION_PROJECTAUDIT" -> {
                        //单位工程审批
                        imgIcon.setImageResource(R.mipmap.gjt_jgd_jgyy_xmsp)
                    }
                    "SUPERV_APP_APPLICATION_PROJECTCHECK" -> {
                        //双随机抽查
                        imgIcon.setImageResource(R.mipmap.jgd_ico_home_random)
                    }
                    "SUPERV_APP_APPLICATION_POLLING" -> {
                        //移动巡检
                        imgIcon.setImageResource(R.mipmap.gjt_jgd_jgyy_ydxj)
                    }
                    "SUPERV_APP_APPLICATION_PROMISE" -> {
                        //业界签章
                        imgIcon.setImageResource(R.mipmap.gjt_jgd_jgyy_yjqz)
                    }
                    else -> {

                    }
                }
            }
        }
    }
}

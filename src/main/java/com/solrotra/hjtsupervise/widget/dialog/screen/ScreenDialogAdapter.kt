/*
 * Renders the filter groups of a screening dialog. Each ProjectParamsGroup with an empty type
 * becomes a titled flex row of selectable chips, and any other type becomes one tappable selector
 * row. A chip tap changes isCacheSelect on the child objects themselves and rebinds the whole
 * list, so selection state lives in mData rather than in the views. A tap on a selector row is
 * reported to mOnClickListener with an empty string and the row position. The owner sets
 * mSuperUnit to fill the PARAMS_SUP_UNIT row.
 */
package com.solrotra.hjtsupervise.widget.dialog.screen

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.ProjectParamsChild
import com.solrotra.hjtsupervise.domain.ProjectParamsGroup
import com.solrotra.hjtsupervise.domain.SuperUnit
import com.solrotra.hjtsupervise.project.ProjectConditionData
import com.google.android.flexbox.FlexboxLayout

class ScreenDialogAdapter : RecyclerView.Adapter<ScreenDialogAdapter.Holder> {


    var mData: List<ProjectParamsGroup>? = null
    var mSuperUnit: SuperUnit? = null
    var selectPosition: Int = -1
    /**
     * Must be assigned before any selector row is tapped, because it is lateinit and the click
     * handler reads it directly.
     */
    lateinit var mOnClickListener: OnClickListener

    constructor(data: List<ProjectParamsGroup>?) {
        mData = data
    }

    class Holder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_screen, parent, false))
    }

    override fun getItemCount(): Int {
        return mData?.run {
            if (!isEmpty()) size else 0
        } ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = mData?.get(position)
        // An empty type gives a row of selectable chips; any other type gives a single selector
        // row. A null entry in mData throws here.
        if (bean!!.type.length == 0) {
            //当前组件不是可以选择主管单位
            holder.itemView.findViewById<TextView>(R.id.textConditionName).visibility = (View.VISIBLE)
            holder.itemView.findViewById<FlexboxLayout>(R.id.layoutFlex).visibility = (View.VISIBLE)
            holder.itemView.findViewById<RelativeLayout>(R.id.layout).visibility = (View.GONE)

            holder.itemView.findViewById<TextView>(R.id.textConditionName).setText(bean.title)
            // Recycled holders still hold the chips of their previous group, so the flex row is
            // cleared first. Without this, chips would pile up on each rebind.
            holder.itemView.findViewById<FlexboxLayout>(R.id.layoutFlex).removeAllViews();
            bean.child?.run {
                for (child in this) {
                    val textView = createTextView(holder.itemView.context, child, bean.value)
                    textView?.setOnClickListener {
                        // Every sibling, including the tapped chip, is cleared before the toggle,
                        // so exactly one chip ends up selected. Tapping a chip that is already
                        // selected leaves it selected, because the loop sets it to false and the
                        // toggle turns it back to true.
                        bean.child?.run {
                            for (select in this) {
                                select.isCacheSelect = false//全部置为不选中
                            }
                        }
                        child.isCacheSelect = !child.isCacheSelect//添加点击效果
                        // Rebinding rebuilds the chips through createTextView, which is how the
                        // new selection colours appear.
                        notifyDataSetChanged()
                    }
                    holder.itemView.findViewById<FlexboxLayout>(R.id.layoutFlex).addView(textView)
                }
            }
        } else {//可配置主管单位
            holder.itemView.findViewById<TextView>(R.id.textConditionName).visibility = (View.GONE)
            holder.itemView.findViewById<FlexboxLayout>(R.id.layoutFlex).visibility = (View.GONE)
            holder.itemView.findViewById<RelativeLayout>(R.id.layout).visibility = (View.VISIBLE)
            holder.itemView.findViewById<TextView>(R.id.textGroupName).setText(bean.title)
            // Only PARAMS_SUP_UNIT rows fill textSupUnitName. They show the chosen unit's title in
            // dark text, or a grey prompt when mSuperUnit is null.
            if (bean.type == ProjectConditionData.PARAMS_SUP_UNIT) {
                mSuperUnit?.run {
                    holder.itemView.findViewById<TextView>(R.id.textSupUnitName).setText(mSuperUnit?.title)
                    holder.itemView.findViewById<TextView>(R.id.textSupUnitName).setTextColor(holder.itemView.context.resources.getColor(R.color.color_333333))//选中后的部分文字，改变颜色
                } ?: kotlin.run {
                holder.itemView.findViewById<TextView>(R.id.textSupUnitName).setText("请选择主管单位")
                holder.itemView.findViewById<TextView>(R.id.textSupUnitName).setTextColor(holder.itemView.context.resources.getColor(R.color.color_B9B9B9))
            }
            }
            holder.itemView.findViewById<RelativeLayout>(R.id.layout).setOnClickListener {
                mOnClickListener?.run {
                    // The adapter position tells the owner which selector row was tapped. What
                    // happens next is left to the listener.
                    mOnClickListener.onClick("", position)
                }
            }
        }
    }

    /**
     * @param groupValue 标示分组value
     * */
    fun createTextView(context: Context, bean: ProjectParamsChild, groupValue: String = ""): View? {
        // Builds one chip with no parent. Its selected state and text colour copy isCacheSelect at
        // build time, so later changes show only after a rebind.
        val itemView = LayoutInflater.from(context).inflate(R.layout.layout_screen_textview, null, false);
        itemView.findViewById<TextView>(R.id.textConditionValue).setText(bean.name)
        itemView.findViewById<TextView>(R.id.textConditionValue).isSelected = bean.isCacheSelect
        if (bean.isCacheSelect) {
            itemView.findViewById<TextView>(R.id.textConditionValue).setTextColor(context.resources.getColor(R.color.color_5257A6))//选中后的部分文字，改变颜色
        } else {
            itemView.findViewById<TextView>(R.id.textConditionValue).setTextColor(context.resources.getColor(R.color.color_333333))
        }
        // Chips in the group whose value is "mIsAtte" get a fixed width of 230 pixels. The other
        // chips have no params here, so FlexboxLayout gives them its default params when they are
        // added.
        if (groupValue == "mIsAtte") {
            itemView.layoutParams = FlexboxLayout.LayoutParams(230, FlexboxLayout.LayoutParams.WRAP_CONTENT)
        }
        return itemView
    }

    interface OnClickListener {
        fun onClick(selectStr: String, position: Int)
    }


}

/*
 * Fills one project row of a RecyclerView from a Project. It shows the project name, with keyword
 * matches highlighted through KeywordUtil when keywords are given. It also shows the contractor
 * and supervisor names, four status labels and a card-binding rate label. Each status TextView is
 * enabled only when its flag equals 1, and its text comes from the matching text field. bind looks
 * up every view by id on each call and keeps no state of its own, so a recycled holder can be
 * bound again with a different project.
 */
package com.solrotra.hjtsupervise.project

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.Project
import com.solrotra.hjtsupervise.util.KeywordUtil
import com.solrotra.hjtsupervise.util.StringUtil

class ProjectHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(bean: Project, keyword: List<String>?) {
        // A null or empty keyword list shows the plain name. Otherwise the name, a color resource
        // read through the view's context and the keywords as an array go to KeywordUtil, and the
        // returned text replaces the name.
        if (keyword == null || keyword.isEmpty()) {
            itemView.findViewById<TextView>(R.id.textProjectName).text = bean.projectName
        } else {
            val title = KeywordUtil.matcherSearchTitle(
                itemView.findViewById<TextView>(R.id.textProjectName).context.resources.getColor(R.color.color_5257A6),
                bean.projectName,
                keyword.toTypedArray()
            )
            itemView.findViewById<TextView>(R.id.textProjectName).text = title
        }
        itemView.findViewById<TextView>(R.id.textSGName).text = bean.contractorUnitName
        itemView.findViewById<TextView>(R.id.textSupHrName).text = bean.superviseHrName
        itemView.findViewById<TextView>(R.id.textSupIndustryName).text = bean.superviseIndustryName
        itemView.findViewById<TextView>(R.id.textReadName).isEnabled = bean.isRealName == 1
        itemView.findViewById<TextView>(R.id.textReadName).text = bean.isRealNameText
        itemView.findViewById<TextView>(R.id.textBindBank).isEnabled = bean.isBindBank == 1
        itemView.findViewById<TextView>(R.id.textBindBank).text = bean.isBindBankText
        itemView.findViewById<TextView>(R.id.textAtte).isEnabled = bean.isCurMonthAtte == 1
        itemView.findViewById<TextView>(R.id.textAtte).text = bean.isCurMonthAtteText
        itemView.findViewById<TextView>(R.id.textPay).isEnabled = bean.isLastMonthPay == 1
        itemView.findViewById<TextView>(R.id.textPay).text = bean.isLastMonthPayText
        itemView.findViewById<TextView>(R.id.textBindCard).isEnabled = bean.bindCardMark == 1
        // The rate is compared as a string. An empty value or "0.0" shows 0, "100.0" shows 100,
        // and any other string is appended as it stands, so "87.5" gives 87.5%. A value such as
        // "0" or "100" falls through to the last branch unchanged.
        if (StringUtil.isEmpty(bean.bindCardRate) || bean.bindCardRate == "0.0") {
            itemView.findViewById<TextView>(R.id.textBindCard).text  = "绑卡率:0%"
        }else{
            if(bean.bindCardRate == "100.0"){
                itemView.findViewById<TextView>(R.id.textBindCard).text  = "绑卡率:100%"
            }else{
                itemView.findViewById<TextView>(R.id.textBindCard).text  = "绑卡率:"+bean.bindCardRate+"%"
            }
        }

        // Only projects with status 2 show the attendance and pay labels; every other status hides
        // both.
        if (bean.projectStatus == 2) {
            itemView.findViewById<TextView>(R.id.textAtte).visibility = View.VISIBLE
            // A pay flag of 99 hides the pay label even when the status is 2.
            itemView.findViewById<TextView>(R.id.textPay).visibility = if (bean.isLastMonthPay == 99) View.GONE else View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.textAtte).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.textPay).visibility = View.GONE
        }

    }
}

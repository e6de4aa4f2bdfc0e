/*
 * Holds one snapshot of summary figures as mutable properties: counts, rates stored as nullable
 * strings defaulting to empty, and an Int rank and rank type beside each rate, defaulting to zero.
 */
package com.solrotra.hjtsupervise.domain

/**
 * Only buildingProjectNum, workingUserNum, monthSalaryIssueProjectNum and
 * monthAttendPassProjectNum lack defaults, so every constructor call must pass them, and
 * data-class equality and copy cover all constructor properties.
 */
data class HomeData(
		var limitDate :String?= "",
		 var buildingProjectNum :Double?,
		 var workingUserNum :Double,//正在施工人数
		 var collectUserCompRate :String?= "",//薪资信息采集完成率
		 var collectUserCompRateRank :Int= 0,
		 var collectUserCompRateRankType :Int= 0,
		 var bindCardRate :String?= "",//实名银行卡绑定率
		 var bindCardRateRank :Int= 0,
		 var bindCardRateRankType :Int= 0,
		 var bindAcctRate :String?= "",//薪资账户绑定率
		 var bindAcctRateRank :Int= 0,
		 var bindAcctRateRankType :Int= 0,
		 var monthSalaryIssueUserNum :Int= 0,
		 var monthSalaryIssueProjectNum :Double,
		 var monthSalaryIssueRate :String?= "",//月薪资发放率
		 var monthSalaryIssueRateRank :Int= 0,
		 var monthSalaryIssueRateRankType :Int= 0,
		 var payMonth :String?= "",
		 var dayAttendUserNum :Int= 0,
		 var monthAttendPassProjectNum :Double,
		 var monthAttendPassRate :String?= "",
		 var monthAttendPassRateRank :Int= 0,
		 var monthAttendPassRateRankType :Int= 0,
)

/*
 * Holds one project's summary: its identity, contractor unit, worker status flags each paired with
 * display text, a distance and the assigned supervising staff.
 */
package com.solrotra.hjtsupervise.domain

/**
 * Status flags use 1 for yes and 0 for no, while isLastMonthPay defaults to 99, meaning the item
 * does not apply. Every property is a var with a default, so an instance can be built empty and
 * filled in later. Most fields are nullable, but bindCardRate, projectStatus and projectStatusText
 * cannot be null. Only distance defaults to null.
 */
data class Project (
    var projectId               : String?   = "",
    var projectName             : String?   = "",
    var contractorUnitId        : String?   = "",
    var contractorUnitName      : String?   = "",
    var bindCardMark            : Int?      = 0,
    var bindCardRate            : String    = "",
    var isCurMonthAtte          : Int?      = 0,//1是 0否
    var isCurMonthAtteText      : String?   = "",//请登录App考勤
    var isRealName              : Int?      = 0,//1是 0否
    var isRealNameText          : String?   = "",//尚未完成实名
    var isBindBank              : Int?      = 0,//1是 0否
    var isBindBankText          : String?   = "",//尚未绑卡
    var isLastMonthPay          : Int?      = 99,//1是 0否 99无此项
    var isLastMonthPayText      : String?   = "",//上月尚未发放工资
    var distance                : Double?   = null,//经纬度间距离
    var superviseHrId           : String?   = "",//对应监理项目经理
    var superviseHrName         : String?   = "",//监理项目经理
    var superviseIndustryId     : String?   = "",//对应社保专管员
    var superviseIndustryName   : String?   = "",//社保专管员
    var projectStatus           : Int       = 0,
    var projectStatusText       : String    = ""
)

package com.solrotra.hjtsupervise.domain

/**
 * Every property has a default, giving a no-argument constructor; only CWR_TITLE may hold null.
 */
data class GjtMessage(
        var CWR_MESSAGE_ID : String ="" /*消息id*/,
        var CWR_STATUS : Int = 0 /*是否办理 0代办 1已办理*/,
        var CWR_IS_READ : Int = 0 /*是否阅读*/,
        var CWR_TITLE : String? = null /*稿件名称*/,
        var EAF_MODIFYTIME : String = "" /*修改时间*/,
        var DATEFORMAT : String = "" /*日期格式*/,
        var CWR_UNIT_NAME : String = "" /*单位名称*/,
        var ATTACHMENT_COUNT : Int = 0 /*附件数量*/,
        var RN : Int =0 /*序号*/,
        var CWR_IS_RECEIPT : Int =0 /*是否有回执*/
)

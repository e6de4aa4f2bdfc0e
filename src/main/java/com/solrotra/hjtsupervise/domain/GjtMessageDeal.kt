package com.solrotra.hjtsupervise.domain

/**
 * Defaults allow a no-argument constructor; status and read flags hold 0 or 1.
 */
data class GjtMessageDeal(
        var CWR_USER_NAME : String = "" /*组员*/,
        var CWR_OPINION : String = "" /*办理意见*/,
        var CWR_OPEN_TIME : String = "" /*收到时间*/,
        var CWR_CONFIRM_TIME : String = "" /*办理时间*/,
        var CWR_STATUS : Int = 0 /*办理状态 0 未办理 1 已办理*/,
        var CWR_IS_READ : Int = 0 /*是否阅读 0 未阅读 1 阅读*/
)

package com.solrotra.hjtsupervise.domain

/**
 * desc : apk信息
 */

data class ApkInfo(
        var upgradeWay: Int = 0, // 升级方式
        var versionCode: String = "1", // APP版本号,
        var updateDetail: String? = null, // 更新说明,
        var url: String? = null, // 最新版本下载地址,
        var versionName: String = "", // APP版本名称,
        var forceUpdate: Boolean = false // true : 强制更新 ;false  不强制更新,
)

/*
 * Mutable advertisement record; each field defaults to an empty string.
 */
package com.solrotra.hjtsupervise.domain

data class Adv(
        var id: String = "",
        var title: String = "",
        var imgurl: String = "",
        var linkurl: String = "", // 连接地址
        var type: String = "" // 类型
)

package com.solrotra.hjtsupervise.domain

/**
 * advertOrder is a String, so ordering by it compares text: "10" sorts before "2".
 */
data class Advert(
        var advertName: String = "", // 广告名称
        var advertOrder: String = "", // 广告排序
        var advertPicture: String = "", // 广告图片
        var advertPositionName: String = "", // 广告位置
        var advertUrl: String = "", // 跳转地址
        var advertUrlType: String = "", // 类型
        var id: String = "" // 主键id
)

/*
 * Data holder for upgrade settings: upgradeWay defaults to 1, forceUpdate and versionCode to 0,
 * text fields to null.
 */
package com.solrotra.hjtsupervise.domain

data class upgrade(
    var upgradeWay:Int =1,
    var forceUpdate:Int =0,
    var upgradeInfo:String? = null,
    var versionName:String? = null,
    var versionCode: Int = 0,
    var url: String? = null)

/*
 * Mutable message-detail record whose text fields default to empty strings and whose receipt value
 * defaults to 0.
 */
package com.solrotra.hjtsupervise.domain

data class GjtMessageDeatilInfo(
    var CWR_TITLE: String = "",
    var CWR_SEND_UNIT: String = "",
    var CWR_SEND_TIME: String = "",
    var CWR_CONTENT: String = "",
    var CWR_IS_RECEIPT : Int = 0
)

package com.solrotra.hjtsupervise.domain

/**
 * Every event requires an Int code, while message and the untyped data payload are optional.
 */
data class MessageEvent(
    var code: Int,
    var message: String="",
    var data: Any? = null
)

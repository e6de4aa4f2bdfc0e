/*
 * Immutable pair of session IDs, each defaulting to an empty string when omitted.
 */
package com.solrotra.hjtsupervise.domain

data class LoginTokenEntity(
    val oldPlatformSessionId: String="",
    val supSessionId: String=""
)

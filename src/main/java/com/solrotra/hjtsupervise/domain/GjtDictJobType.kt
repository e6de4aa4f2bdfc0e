/*
 * Groups GjtDict entries under one value; jobname_list defaults to null, not empty.
 */
package com.solrotra.hjtsupervise.domain

data class GjtDictJobType(
    var value: String = "",
    var orders: Int = 0,
    var flag: String = "",
    var jobname_list: List<GjtDict>? =null
)

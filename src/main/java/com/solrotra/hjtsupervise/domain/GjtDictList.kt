/*
 * Wraps a nullable list of GjtDict entries, which is null unless set.
 */
package com.solrotra.hjtsupervise.domain

data class GjtDictList(
    var dict_list: List<GjtDict>? =null,
)

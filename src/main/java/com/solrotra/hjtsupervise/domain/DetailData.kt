/*
 * Pairs a nullable mutable list of rows with a total count, defaulting to null and zero.
 */
package com.solrotra.hjtsupervise.domain

data class DetailData<T>(
        var rows: MutableList<T>? = null,
        var total: Int = 0
)

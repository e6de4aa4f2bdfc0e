/*
 * Mutable data holder whose nullable text fields default to empty strings, while type defaults to
 * 1.
 */
package com.solrotra.hjtsupervise.domain

data class FuncType(
    var name: String? = "",
    var position: Int = 0,
    var id: String? = "",
    var icon: String? = "",
    var link: String? = "",
    var resCode: String? = "",
    var type: Int = 1,
    var status: Int = 0
)

/*
 * Help-contact record; the string list defaults to null, while url and telephone default to empty
 * strings.
 */
package com.solrotra.hjtsupervise.domain

data class HelpAndFeedback(
    var qqs: List<String>? = null,
    var url: String = "",
    var telephone: String = ""
)

/*
 * Wraps a list of T with code, message, paging counts that are nullable but start at zero, and
 * optional keywords.
 */
package com.solrotra.hjtsupervise.domain

class EntityList<T> {
    var data: List<T>? = null
    var code: String = ""
    var message: String = ""
    var page: Int? = 0
    var pages: Int? = 0
    var rows: Int? = 0
    var total: Int? = 0
    var keyWords:MutableList<String>?=null
}

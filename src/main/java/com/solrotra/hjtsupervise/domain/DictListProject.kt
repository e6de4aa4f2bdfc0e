/*
 * Holds a nullable company_list of DictProjectLinks, null by default.
 */
package com.solrotra.hjtsupervise.domain

data class DictListProject(
        var company_list: List<DictProjectLinks>? = null
)

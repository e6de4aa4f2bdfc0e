/*
 * Holds one message's detail object, file list and per-member handling records, each null by
 * default.
 */
package com.solrotra.hjtsupervise.domain

data class GjtMessageDeatil(
    var messageDetails: GjtMessageDeatilInfo? = null,

    var enclosures: MutableList<GjtMessageFile>? = null,

    var messageDeal: MutableList<GjtMessageDeal>? = null

)

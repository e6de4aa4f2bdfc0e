/*
 * Attachment record with download-tracking state; size has no default, so every construction must
 * supply it.
 */
package com.solrotra.hjtsupervise.domain

data class GjtMessageFile(
    var CWR_ENCLOSURE_NAME: String = "",
    var CWR_FILE_TYPE: String = "",
    var CWR_FILE_PATH: String = "",
    var CWR_FILE_SIZE: Double,
    var isDown: Boolean = false,
    var downStatus: Int = 0,
    var progress: Int = 0

)

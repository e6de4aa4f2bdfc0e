package com.android.framework.network

/**
 * Byte progress of one upload or download. totalSize is -1 when the length is unknown.
 */
class Progress {
    var totalSize: Long = 0
    var currentSize: Long = 0
    /**
     * 百分比 0-100，长度未知时为 -1
     */
    var progress: Int = 0

    companion object {
        /**
         * Adds size bytes and calls callback when the percentage changes; with an unknown total
         * every chunk is reported.
         */
        fun Progress.changeProgress(size: Long, callback: () -> Unit) {
            currentSize += size
            val percent = if (totalSize > 0) (currentSize * 100 / totalSize).toInt() else -1
            if (percent == -1 || percent != progress) {
                progress = percent
                callback()
            }
        }
    }
}

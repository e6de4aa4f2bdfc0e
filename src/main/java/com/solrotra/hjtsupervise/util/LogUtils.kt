/*
 * Forwards debug and error messages to android.util.Log under TAG or a given tag, and every call
 * checks isDebug first.
 */
package com.solrotra.hjtsupervise.util

import android.util.Log

/**
 * android.util.Log with one switch; nothing is logged while isDebug is false.
 */
class LogUtils {
    companion object {
        @JvmField
        var isDebug = true

        private const val TAG = "hjtsupervise"

        fun d(msg: String) {
            if (isDebug) Log.d(TAG, msg)
        }

        fun d(tag: String, msg: Any?) {
            // A null msg is written as "null".
            if (isDebug) Log.d(tag, msg.toString())
        }

        fun e(msg: String) {
            if (isDebug) Log.e(TAG, msg)
        }

        fun e(tag: String, msg: String) {
            if (isDebug) Log.e(tag, msg)
        }

        fun e(tag: String, msg: String, tr: Throwable?) {
            if (isDebug) Log.e(tag, msg, tr)
        }
    }
}

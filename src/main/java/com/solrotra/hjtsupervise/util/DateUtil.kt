/*
 * Formats a date with the given pattern in the default locale, building a new formatter on each
 * call.
 */
package com.solrotra.hjtsupervise.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateUtil {
    companion object {
        fun parseDateToStr(date: Date, pattern: String): String =
                SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }
}

/*
 * Formats a Double with a DecimalFormat pattern.
 */
package com.android.framework.extension

import java.text.DecimalFormat

/**
 * 转成对应格式
 *
 * @param pattern
 */
fun Double.toFormat(pattern: String): String {
    // Example: 3.14159 with "0.00" gives "3.14".
    return DecimalFormat(pattern).format(this)
}

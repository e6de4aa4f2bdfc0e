/*
 * Adds a short toast helper to any Context.
 */
package com.android.framework.extension

import android.content.Context
import android.widget.Toast

/**
 * Toast
 *
 * @param text
 * @param duration
 */
fun Context.toast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    // Shows at once, short by default.
    Toast.makeText(this, text, duration).show()
}

/*
 * Gives the screen size in pixels from the context's display metrics, through one lazily created
 * shared instance.
 */
package com.solrotra.hjtsupervise.util

import android.content.Context

/**
 * Screen width and height in pixels.
 */
class AppWidthHeightUtil private constructor() {

    fun getWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    companion object {
        private val mInstance by lazy { AppWidthHeightUtil() }

        fun getInstance(): AppWidthHeightUtil = mInstance
    }
}

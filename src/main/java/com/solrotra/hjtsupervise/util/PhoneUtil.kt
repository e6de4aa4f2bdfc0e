/*
 * Reads the screen height in pixels and whether the user lets this app post notifications.
 */
package com.solrotra.hjtsupervise.util

import android.content.Context
import android.support.v4.app.NotificationManagerCompat

class PhoneUtil {
    companion object {
        /**
         * 屏幕高度（像素）
         */
        fun getDisplayHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

        /**
         * 是否允许本应用发通知
         */
        fun isNotificationEnabled(context: Context): Boolean =
                NotificationManagerCompat.from(context).areNotificationsEnabled()
    }
}

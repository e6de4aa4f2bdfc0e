/*
 * Reads the current package's name and version from the PackageManager, and empties the internal
 * cache folder and, when external storage is mounted, the external one.
 */
package com.solrotra.hjtsupervise.util

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Package information and the app's cache folders.
 */
class AppUtil {
    companion object {
        fun getPackageName(context: Context): String = context.packageName

        @Suppress("DEPRECATION")
        fun getVersionCode(context: Context): Int =
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode

        /**
         * A package without a versionName yields an empty string instead of null.
         */
        fun getVersionName(context: Context): String =
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

        /**
         * 清除内部缓存和外部缓存目录下的所有文件
         */
        fun clearAllCache(context: Context?) {
            if (context == null) return
            deleteChildren(context.cacheDir)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                deleteChildren(context.externalCacheDir)
            }
        }

        private fun deleteChildren(dir: File?) {
            // Only the contents are removed and the folders themselves stay; a folder that is null
            // or cannot be listed is skipped.
            dir?.listFiles()?.forEach { it.deleteRecursively() }
        }
    }
}

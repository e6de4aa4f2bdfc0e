package com.solrotra.hjtsupervise.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File

class FileUtil {
    companion object {
        /**
         * The file path behind a file or media content Uri; "" when none is known.
         */
        fun getRealFilePathFromUri(context: Context, uri: Uri): String {
            val scheme = uri.scheme
            if (scheme == null || scheme == ContentResolver.SCHEME_FILE) {
                return uri.path ?: ""
            }
            if (scheme == ContentResolver.SCHEME_CONTENT) {
                context.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)?.use {
                    if (it.moveToFirst()) {
                        val index = it.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                        if (index >= 0) return it.getString(index) ?: ""
                    }
                }
            }
            return ""
        }

        fun fileIsExists(path: String): Boolean = File(path).exists()

        /**
         * The MIME type for a file type or name such as "pdf", ".pdf" or "a.pdf"; the any-type
         * wildcard when unknown.
         */
        fun getMIMEType(fileTypeOrName: String): String {
            val extension = fileTypeOrName.substringAfterLast('.').toLowerCase()
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
        }
    }
}

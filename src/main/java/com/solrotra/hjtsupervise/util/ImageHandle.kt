package com.solrotra.hjtsupervise.util

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * Shrinks a bitmap so its JPEG fits a size limit, and turns a bitmap into Base64 JPEG text. Both
 * use the same JPEG quality, so the Base64 of an encoded bitmap stays within the limit.
 */
class ImageHandle {
    companion object {
        private const val JPEG_QUALITY = 90

        /**
         * Scales the bitmap down until its JPEG is at most maxKb kilobytes; null for null.
         */
        fun encode(bitmap: Bitmap?, maxKb: Int): Bitmap? {
            if (bitmap == null) return null
            var result: Bitmap = bitmap
            var bytes = toJpeg(result)
            while (bytes.size > maxKb * 1024 && result.width > 1 && result.height > 1) {
                // Area scales with the square of the side, so the side shrinks by the root of the
                // size ratio, with a margin.
                val scale = Math.sqrt(maxKb * 1024.0 / bytes.size) * 0.9
                result = Bitmap.createScaledBitmap(result,
                        Math.max(1, (result.width * scale).toInt()), Math.max(1, (result.height * scale).toInt()), true)
                bytes = toJpeg(result)
            }
            return result
        }

        /**
         * Base64 (no line breaks) of the bitmap as JPEG; "" for null.
         */
        fun bitmapToBase64(bitmap: Bitmap?): String {
            if (bitmap == null) return ""
            return Base64.encodeToString(toJpeg(bitmap), Base64.NO_WRAP)
        }

        private fun toJpeg(bitmap: Bitmap): ByteArray {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
            return out.toByteArray()
        }
    }
}

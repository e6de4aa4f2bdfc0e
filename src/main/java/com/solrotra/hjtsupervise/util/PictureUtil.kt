package com.solrotra.hjtsupervise.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Picture
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

class PictureUtil {
    companion object {
        //缩略图的最大宽高
        private const val SMALL_WIDTH = 480
        private const val SMALL_HEIGHT = 800

        /**
         * Decodes the image at path scaled down by a power of two to about 480x800; null when the
         * file cannot be decoded.
         */
        fun getSmallBitmap(path: String): Bitmap? {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            var sampleSize = 1
            while (options.outWidth / (sampleSize * 2) >= SMALL_WIDTH && options.outHeight / (sampleSize * 2) >= SMALL_HEIGHT) {
                sampleSize *= 2
            }
            options.inSampleSize = sampleSize
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(path, options)
        }

        /**
         * Draws a captured web page into a bitmap; null when the picture is empty.
         */
        fun captureWebView1(picture: Picture): Bitmap? {
            if (picture.width <= 0 || picture.height <= 0) return null
            val bitmap = Bitmap.createBitmap(picture.width, picture.height, Bitmap.Config.ARGB_8888)
            picture.draw(Canvas(bitmap))
            return bitmap
        }

        /**
         * Saves the bitmap as <name>.png in the download folder on external storage and returns the
         * file; null when there is no bitmap or the write fails.
         */
        fun saveBitmap(bitmap: Bitmap?, name: String): File? {
            if (bitmap == null) return null
            val dir = File(Environment.getExternalStorageDirectory(), Constants.FILE_DOWN_PATH)
            if (!dir.exists()) dir.mkdirs()
            val file = File(dir, "$name.png")
            return try {
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                file
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}

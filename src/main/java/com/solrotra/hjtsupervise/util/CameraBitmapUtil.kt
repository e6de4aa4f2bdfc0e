/*
 * Converts a camera preview frame into a Bitmap and flattens a Bitmap into a packed
 * three-bytes-per-pixel array. decodeToBitMap rotates the raw frame through YUVImageUtil and wraps
 * the result as NV21. It then compresses that to JPEG at quality 80 and decodes the JPEG back into
 * a Bitmap. getPixelsBGR reads pixels one at a time, row by row.
 */
package com.solrotra.hjtsupervise.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import java.io.ByteArrayOutputStream

class CameraBitmapUtil {
    companion object {
        /**
         * 获取照片进行处理
         */
        fun decodeToBitMap(data: ByteArray?, camera: Camera?): Bitmap? {
            // Null data or a null camera returns null here; any exception during conversion also
            // ends in null, because bmp is assigned only on success.
            if (data == null || camera == null) {
                return null
            }
            var baos: ByteArrayOutputStream? = null
            var bmp: Bitmap? = null
            try {
                val parameters = camera.parameters
                val size = parameters.previewSize //获取预览大小
                // The frame is rotated 270 degrees before encoding and is treated as NV21; the
                // turned frame is height wide and width tall.
                val rotateData = YUVImageUtil.rotateYUV420Degree270(data, size.width, size.height)
                // Width and height are swapped to match the rotated frame: a 640x480 preview
                // becomes a 480-wide, 640-tall image, and the Rect below covers it whole.
                val image = YuvImage(rotateData, ImageFormat.NV21, size.height,
                        size.width, null)  //创建YuvImage对象
                baos = ByteArrayOutputStream()
                image.compressToJpeg(Rect(0, 0, size.height, size.width), 80, baos) //将NV21数据压缩成Jpeg
                var rawImage: ByteArray = baos.toByteArray() //得到jpeg字节数据

                bmp = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.size)//创建Bitmap对象
            }catch (e: Exception) {
                e.printStackTrace()
            }finally {
                baos?.close()
            }
            return bmp
        }

        /**
         * 获取bitmap 中的像素点
         */
        fun getPixelsBGR(bmp: Bitmap): ByteArray? {
            if (bmp.isRecycled) {
                return null
            }
            val w = bmp.width
            val h = bmp.height
            println("宽=" + w + "高=" + h)
            // Three bytes per pixel in red, green, blue order, with rows top to bottom; a 2x1
            // bitmap gives 6 bytes. Channel values above 127 wrap to negative bytes, e.g. 200
            // becomes -56.
            val data = ByteArray(w * h * 3)
            var pixel: Int
            var posIndex = 0
            for (y in 0 until h) {
                for (x in 0 until w) {
                    pixel = bmp.getPixel(x, y)
                    data[posIndex] = Color.red(pixel).toByte()
                    posIndex++
                    data[posIndex] = Color.green(pixel).toByte()
                    posIndex++
                    data[posIndex] = Color.blue(pixel).toByte()
                    posIndex++
                }
            }
            return data
        }
    }
}

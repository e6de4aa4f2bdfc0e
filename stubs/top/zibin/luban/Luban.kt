// Stand-in for Luban (top.zibin.luban): writes a scaled-down JPEG copy of each image (longest side at
// most 1280 px) into the cache dir and returns the copies, in the order of the paths given.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException

class Luban private constructor(private val context: Context) {
    private val paths = ArrayList<String>()

    fun load(list: List<String>) = apply { paths.addAll(list) }

    @Throws(IOException::class)
    fun get(): List<File> = paths.mapIndexed { i, path -> compress(path, i) }

    private fun compress(path: String, index: Int): File {
        val o = BitmapFactory.Options()
        o.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, o)
        o.inSampleSize = 1
        while (maxOf(o.outWidth, o.outHeight) / o.inSampleSize > 1280) o.inSampleSize *= 2
        o.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeFile(path, o) ?: throw IOException("cannot decode image $path")
        val out = File(context.cacheDir, "luban_${System.currentTimeMillis()}_$index.jpg")
        try {
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 70, it) }
        } finally {
            bitmap.recycle()
        }
        return out
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = Luban(context)
    }
}

/*
 * Used as an RxJava mapping step, it writes a downloaded response body to a file and emits that
 * File. The builder-style setters fix the name, folder and progress listener before apply runs.
 * apply fills in a timestamp name and the external storage root when those values are empty.
 * saveFile then streams the body to disk in 4096-byte chunks and posts progress to the main
 * thread.
 */
package com.android.framework.network.observers

import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.android.framework.network.FileMimeType
import com.android.framework.network.FileProgress
import com.android.framework.network.Progress
import com.android.framework.network.Progress.Companion.changeProgress
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Date

class FunctionDownload : Function<ResponseBody, ObservableSource<File>>{

    /**
     * 文件名
     */
    private var mFileName: String = ""
    /**
     * 保存路径
     */
    private var mSavePath: String = ""
    /*
     * 文件进度管理器
     */
    private var mFileProgress: FileProgress? = null

    override fun apply(responseBody: ResponseBody): ObservableSource<File> {
        var fileName = mFileName
        // An empty name becomes the current time in milliseconds plus any suffix looked up from
        // the content type. The name is stored in mFileName, so later apply calls on this instance
        // reuse it.
        if (fileName.isEmpty()) {
            fileName = Date().time.toString()
            val suffixName = FileMimeType.getFileSuffixName(
                    responseBody.contentType().toString())
            if (suffixName != null && suffixName.isNotEmpty()) fileName += ".$suffixName"
            mFileName = fileName
        }
        var savePath = mSavePath
        // An empty path falls back to the external storage root and is cached the same way as the
        // name.
        if (savePath.isEmpty()) {
            savePath = Environment.getExternalStorageDirectory().absolutePath
            mSavePath = savePath
        }
        // The whole file is written inside apply, on the calling thread, before just() emits the
        // finished File.
        return Observable.just(saveFile(responseBody, savePath, fileName))
    }

    /**
     * 设置文件名
     */
    fun fileName(fileName: String): FunctionDownload {
        this.mFileName = fileName
        return this
    }

    /**
     * 设置保存路径
     */
    fun savePath(savePath: String): FunctionDownload {
        this.mSavePath = savePath
        return this
    }

    fun listener(fileProgress: FileProgress): FunctionDownload {
        this.mFileProgress = fileProgress
        return this
    }

    /**
     * 流写入
     */
    private fun saveFile(responseBody: ResponseBody, destFileDir: String, destFileName: String): File {
        var inputStream: InputStream? = null
        val buf = ByteArray(4096)
        var fos: FileOutputStream? = null
        val file: File
        val progress = Progress().also {
            it.totalSize = responseBody.contentLength()
        }
        // Bound to the main looper, so onProgress runs on the UI thread; mFileProgress is read
        // when each message arrives.
        val handler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                mFileProgress?.onProgress(msg.obj as Progress)
            }
        }
        try {
            inputStream = responseBody.byteStream()
            val dir = File(destFileDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            file = File(dir, destFileName)

            fos = FileOutputStream(file)
            do {
                val n = inputStream.read(buf)
                // read returns -1 at end of stream, which ends the copy loop.
                if (n <= 0) break
                fos.write(buf, 0, n)

                // The same progress instance is posted each time, not a separate object per chunk.
                progress.changeProgress(n.toLong()) {
                    val message = Message()
                    message.obj = progress
                    handler.sendMessage(message)
                }

            } while (true)

            fos.flush()
        } finally {
            try {
                inputStream?.close()
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Any exception from opening or writing the file propagates out of apply after the streams
        // are closed.
        return file
    }
}

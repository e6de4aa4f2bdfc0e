/*
 * Wraps another request body so the bytes it uploads are counted as they are written, with
 * progress reported to an optional listener on the main thread. writeTo sends the wrapped body
 * through a CountingSink. Each write updates a Progress and posts it through the handler. Content
 * type and length come from the wrapped body.
 */
package com.android.framework.network.request

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.android.framework.network.FileProgress
import com.android.framework.network.Progress
import com.android.framework.network.Progress.Companion.changeProgress
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink
import java.io.IOException

class ProgressRequestBody(private val requestBody: RequestBody): RequestBody() {

    @SuppressLint("HandlerLeak")
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            fileProgress?.onProgress(msg.obj as Progress)
        }
    }

    var fileProgress: FileProgress? = null

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    fun listener(fileProgress: FileProgress): ProgressRequestBody {
        this.fileProgress = fileProgress
        return this
    }

    /**
     * On IOException the length becomes -1, and that value is also used as the progress total.
     */
    override fun contentLength(): Long {
        return try {
            requestBody.contentLength()
        } catch (e: IOException) {
            e.printStackTrace()
            -1
        }
    }

    override fun writeTo(sink: BufferedSink) {
        val countingSink = CountingSink(sink)
        // The buffered sink holds written bytes until flushed, so the flush below is needed for
        // them to reach the counting sink and the real sink.
        val bufferedSink = Okio.buffer(countingSink)
        requestBody.writeTo(bufferedSink)
        bufferedSink.flush()
    }

    inner class CountingSink(delegate: Sink) : ForwardingSink(delegate) {

        /**
         * A new CountingSink is made for each writeTo, so progress starts again from zero if the
         * body is written a second time.
         */
        val progress = Progress().also {
            it.totalSize = contentLength()
        }

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            // Counting happens after the delegate write, so only bytes the delegate accepted are
            // reported.
            super.write(source, byteCount)
            progress.changeProgress(byteCount) {
                val message = Message()
                message.obj = progress
                handler.sendMessage(message)
            }
        }

    }
}

/*
 * Wraps each call in the OkHttp chain with log lines: a request block ending in "--> END", then a
 * response line with the elapsed milliseconds, headers and body as the print level allows, and
 * "<-- END HTTP". Both levels are volatile and read on each call, so a setter takes effect from
 * the next request on. At NONE nothing is logged, and a call that throws logs the exception and
 * rethrows it unchanged.
 */
package com.android.framework.network.interceptor

import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import java.util.logging.Logger
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okio.Buffer

/**
 * Logs each request and its response through java.util.logging under the given tag. What is
 * printed depends on the print level; the log level used is the colour level.
 */
class HttpLoggingInterceptor(tag: String) : Interceptor {

    /**
     * Each level prints everything the one before it prints, and NONE skips logging altogether.
     */
    enum class Level {
        NONE,       //不打印
        BASIC,      //请求行和响应行
        HEADERS,    //加上请求头和响应头
        BODY        //加上文本类型的请求体和响应体
    }

    private val mLogger: Logger = Logger.getLogger(tag)
    @Volatile
    private var mPrintLevel = Level.NONE
    @Volatile
    private var mColorLevel: java.util.logging.Level = java.util.logging.Level.INFO

    fun setPrintLevel(level: Level) {
        mPrintLevel = level
    }

    fun setColorLevel(level: java.util.logging.Level) {
        mColorLevel = level
    }

    private fun log(message: String) {
        mLogger.log(mColorLevel, message)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Copied once into a local, so a setPrintLevel from another thread cannot change the level
        // halfway through one request.
        val printLevel = mPrintLevel
        if (printLevel == Level.NONE) return chain.proceed(request)
        val logHeaders = printLevel == Level.HEADERS || printLevel == Level.BODY
        val logBody = printLevel == Level.BODY

        log("--> ${request.method()} ${request.url()}")
        if (logHeaders) logHeaders(request.headers())
        val requestBody = request.body()
        // Only text bodies are written out, so multipart and progress bodies are not consumed here.
        if (logBody && requestBody != null && isText(requestBody.contentType())) {
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            log(buffer.readString(charsetOf(requestBody.contentType())))
        }
        log("--> END ${request.method()}")

        // Timing starts after the request is logged, so the figure covers only chain.proceed and
        // the work below it.
        val startNs = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            log("<-- HTTP FAILED: $e")
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

        log("<-- ${response.code()} ${response.message()} ${response.request().url()} (${tookMs}ms)")
        if (logHeaders) logHeaders(response.headers())
        val responseBody = response.body()
        // At most MAX_BODY_BYTES (1 MiB) are peeked, so a longer text body is logged cut short.
        if (logBody && responseBody != null && isText(responseBody.contentType())) {
            // peekBody leaves the body unread for the caller.
            log(response.peekBody(MAX_BODY_BYTES).string())
        }
        log("<-- END HTTP")
        return response
    }

    private fun logHeaders(headers: Headers) {
        for (i in 0 until headers.size()) {
            log("${headers.name(i)}: ${headers.value(i)}")
        }
    }

    /**
     * For example application/json gives subtype json and true, while image/png or a missing type
     * gives false.
     */
    private fun isText(mediaType: MediaType?): Boolean {
        if (mediaType == null) return false
        if (mediaType.type() == "text") return true
        val subtype = mediaType.subtype().toLowerCase()
        return subtype.contains("json") || subtype.contains("xml") || subtype.contains("x-www-form-urlencoded")
    }

    private fun charsetOf(mediaType: MediaType?): Charset =
            mediaType?.charset(Charsets.UTF_8) ?: Charsets.UTF_8

    private companion object {
        const val MAX_BODY_BYTES = 1024L * 1024L
    }
}

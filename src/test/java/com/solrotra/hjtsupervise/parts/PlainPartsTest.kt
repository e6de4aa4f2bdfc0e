/*
 * Checks framework pieces on the plain JVM, with no Android runtime. Requests go through a real
 * OkHttp client whose last interceptor answers 200 by itself. The tests therefore read the request
 * and chain exactly as the earlier interceptors left them, and no network is touched.
 */
package com.solrotra.hjtsupervise.parts

import com.android.framework.network.FileMimeType
import com.android.framework.network.interceptor.CommonHeadersInterceptor
import com.android.framework.network.interceptor.CommonParamsInterceptor
import com.android.framework.network.interceptor.DynamicTimeoutInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.concurrent.TimeUnit

/** Framework parts that need no Android: the interceptors, the MIME table, the YUV turn. */
class PlainPartsTest {

    /** Runs [url] through a client with [interceptors]; the last interceptor answers in place of a server. */
    private fun send(url: String, vararg interceptors: Interceptor, seen: (Interceptor.Chain) -> Unit) {
        // The 30 s timeouts are set here so the timeout test can tell the interceptor's 10000 ms
        // apart from the client default of 30000 ms.
        val builder = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
        interceptors.forEach { builder.addInterceptor(it) }
        // Added after the interceptors under test, so it sees their result; it never calls
        // proceed, so no connection is opened.
        builder.addInterceptor { chain ->
            seen(chain)
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, "")).build()
        }
        // The call is synchronous, so seen has run before send returns; close releases the empty
        // body.
        builder.build().newCall(Request.Builder().url(url).build()).execute().close()
    }

    @Test
    fun commonHeadersAndParamsAreAddedToEveryRequest() {
        var request: Request? = null
        send("http://host.example/a?x=1",
                CommonHeadersInterceptor(listOf(mapOf("X-App" to "one", "X-Ver" to "1"), mapOf("X-Ver" to "2"))),
                CommonParamsInterceptor(listOf(mapOf("token" to "t 1"), mapOf("x" to "2")))) { request = it.request() }
        assertEquals("one", request!!.header("X-App"))
        // Both header maps set X-Ver and only the later "2" remains, so common headers replace an
        // earlier value rather than add to it.
        assertEquals(listOf("2"), request!!.headers("X-Ver"))
        assertEquals("t 1", request!!.url().queryParameter("token"))
        // Params add rather than replace: the URL's own x=1 stays and the second map appends x=2,
        // and the space in "t 1" comes back intact after encoding.
        assertEquals(listOf("1", "2"), request!!.url().queryParameterValues("x"))
    }

    @Test
    fun dynamicTimeoutSetsTenSecondsOnlyForTheLoginUrlCall() {
        fun timeouts(url: String): List<Int> {
            var t = listOf<Int>()
            send(url, DynamicTimeoutInterceptor()) {
                t = listOf(it.connectTimeoutMillis(), it.readTimeoutMillis(), it.writeTimeoutMillis())
            }
            return t
        }
        // Only a URL with this login path gets 10000 ms on all three timeouts; any other URL keeps
        // the client's 30000.
        assertEquals(listOf(10000, 10000, 10000),
                timeouts("http://service.example/worker-circle-web/token/getTheLoginUrl?u=1"))
        assertEquals(listOf(30000, 30000, 30000), timeouts("http://service.example/other"))
    }

    @Test
    fun fileMimeTypeGivesTheSuffixOfExactTypesOnly() {
        assertEquals("png", FileMimeType.getFileSuffixName("image/png"))
        assertEquals("apk", FileMimeType.getFileSuffixName("application/vnd.android.package-archive"))
        assertEquals("jpg", FileMimeType.getFileSuffixName("image/jpeg"))
        assertEquals("mp3", FileMimeType.getFileSuffixName("audio/mpeg"))
        assertEquals("ics", FileMimeType.getFileSuffixName("text/calendar"))
        // Lookup is exact and case-sensitive: an upper-case type and null both give null.
        assertNull(FileMimeType.getFileSuffixName("IMAGE/PNG"))
        assertNull(FileMimeType.getFileSuffixName(null))
    }

    /**
     * Trace: the Y rows are 0 1 2 3 and 4 5 6 7. Output row 0 is column 3 read top to bottom (3,
     * 7), down to row 3, which is column 0 (0, 4). The one chroma row's two pairs swap places
     * while each pair keeps its V,U order: 102 103, then 100 101.
     */
    @Test
    fun yuvFrameTurned270DegreesKeepsRowsAndVuPairs() {
        // 4x2 frame: Y 0..7 by rows, then one row of two V/U pairs.
        val frame = byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 100, 101, 102, 103)
        // Turned 270 degrees clockwise it is 2x4: output row r is source column 3 - r, top to bottom.
        assertArrayEquals(byteArrayOf(3, 7, 2, 6, 1, 5, 0, 4, 102, 103, 100, 101),
                com.solrotra.hjtsupervise.util.YUVImageUtil.rotateYUV420Degree270(frame, 4, 2))
    }
}

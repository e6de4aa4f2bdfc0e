/*
 * Copies every key and value from each map in commonHeaders onto each outgoing request as headers,
 * then sends the rebuilt request on with its original method and body.
 */
package com.android.framework.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class CommonHeadersInterceptor(private val commonHeaders: List<Map<String, String>>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val request = original.newBuilder()

        for (map in commonHeaders){
            map.entries.forEach {
                // header() replaces any value already set for the name, so a key that appears
                // again in a later map wins.
                request.header(it.key, it.value)
            }
        }

        return chain.proceed(
                request.method(original.method(), original.body())
                        .build()
        )
    }

}

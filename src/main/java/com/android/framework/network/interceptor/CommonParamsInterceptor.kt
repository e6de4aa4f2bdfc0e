/*
 * Appends a fixed set of query parameters to the URL of every outgoing request, then sends the
 * rebuilt request on with its original method and body.
 */
package com.android.framework.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class CommonParamsInterceptor(private val commonParams: List<Map<String, String>>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val originalHttpUrl = originalRequest.url()
        val httpUrlBuilder = originalHttpUrl.newBuilder()
        for (map in commonParams) {
            map.entries.filter { it.value != null }
                    .forEach { httpUrlBuilder.addQueryParameter(it.key, it.value) }
        }
        val request = originalRequest.newBuilder()
                .url(httpUrlBuilder.build())
                .method(originalRequest.method(), originalRequest.body())
                .build()

        return chain.proceed(request)
    }

}

package com.android.framework.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

class DynamicTimeoutInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestUrl = request.url().toString()
        // Matched by substring of the full URL, so extra path segments or a query string still
        // match, but only over plain http.
        val isCloseApi = requestUrl.contains("http://service.example/worker-circle-web/token/getTheLoginUrl")

        // Only this call gets 10-second connect, read and write timeouts; every other request
        // keeps the client defaults.
        return if (isCloseApi) {
            chain.withConnectTimeout(10, TimeUnit.SECONDS)
                    .withReadTimeout(10, TimeUnit.SECONDS)
                    .withWriteTimeout(10, TimeUnit.SECONDS)
                    .proceed(request)
        } else {
            chain.proceed(request)
        }
    }

}

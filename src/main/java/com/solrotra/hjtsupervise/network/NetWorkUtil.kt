/*
 * Configures the shared RetrofitClient and hands out service proxies from it. build() must run
 * before any create() call, because create only delegates to RetrofitClient, which holds the
 * configured base URL, header interceptor and converter.
 */
package com.solrotra.hjtsupervise.network

import com.android.framework.network.RetrofitClient
import com.solrotra.hjtsupervise.network.gsonconverterfactory.CustomGsonConverterFactory
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

object NetWorkUtil {

    fun build() {
        // The base URL falls back to a local address when Constants.BASE_HOST_NEW is empty.
        RetrofitClient.Builder()
            .debug(false)//日志开关
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    // The token is read again for every request, so a token set after login is
                    // used without rebuilding the client.
                    val request: Request = chain.request()
                        .newBuilder()
                        .addHeader("Authorization", LoginUtil.getToken())//统一处理请求头
                        .build()
                    return chain.proceed(request)
                }
            })
            .logTag("Koltin网络请求===")//Log打印标签
            .baseUrl(if (StringUtil.isEmpty(Constants.BASE_HOST_NEW)) "http://localhost:8765/aigx/" else Constants.BASE_HOST_NEW)//全局域名
            .addConverterFactory(CustomGsonConverterFactory.create())//业务失败码转为ApiException
            .build()
    }

    fun <T> create(service: Class<T>): T = RetrofitClient.create(service)

    fun create(): ApiManage = RetrofitClient.create(ApiManage::class.java)
}

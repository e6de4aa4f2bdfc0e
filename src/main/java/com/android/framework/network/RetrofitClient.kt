/*
 * Holds one shared Retrofit instance that the nested Builder creates, and that the static create
 * methods then use to make API proxies. Builder collects settings through chained calls. build()
 * turns them into an OkHttpClient with user, header, parameter and optional logging interceptors
 * and 30-second timeouts, then into a Retrofit with scalar, Gson or custom converters and an
 * RxJava2 call adapter. build() must run before create() or createForBaseUrl(). Once the instance
 * exists, later builds return it and ignore their own settings.
 */
package com.android.framework.network

import com.android.framework.network.interceptor.CommonHeadersInterceptor
import com.android.framework.network.interceptor.CommonParamsInterceptor
import com.android.framework.network.interceptor.HttpLoggingInterceptor
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Retrofit客户端
 */
object RetrofitClient {
    /**
     * Set only by Builder.build() and never cleared here, so every caller of this object shares
     * one Retrofit.
     */
    private var mRetrofit: Retrofit? = null
    /**
     * 创建一个API
     *
     * @param service API接口
     * @return 创建成功的API
     */

    @JvmStatic
    fun <T> create(service: Class<T>): T {
        if (mRetrofit == null)
            throw IllegalArgumentException("Please call RetrofitClient.build () before using RetrofitClient.create()")
        return mRetrofit!!.create(service)
    }

    /**
     * 创建一个支持BaseUrl的API
     *
     * @param service API接口
     * @return 创建成功的API
     */
    @JvmStatic
    fun <T> createForBaseUrl(service: Class<T>): T {
        // Same guard as create(), then the call goes through the createForBaseUrl extension, so
        // methods annotated with BaseUrl can reach another host.
        if (mRetrofit == null)
            throw IllegalArgumentException("Please call RetrofitClient.build () before using RetrofitClient.create()")
        return mRetrofit!!.createForBaseUrl(service)
    }

    class Builder {
        /**
         * 是否为调试模式
         */
        private var isDebug = false

        /**
         * Log的Tag
         */
        private var mLogTag = "okhttp"

        /**
         * BaseUrl
         */
        private var mBaseUrl = ""

        /**
         * Interceptor 拦截器
         */
        private val mInterceptorList = ArrayList<Interceptor>()

        /**
         * 公共请求参数
         */
        private val mCommonParams = ArrayList<Map<String, String>>()

        /**
         * 公共请求头
         */
        private val mCommonHeaders = ArrayList<Map<String, String>>()

        /**
         * Retrofit的ConverterFactory，默认为GsonConverterFactory
         */
        var mConverterFactory: Converter.Factory? = null

        /**
         * 是否在创建服务的时候就验证所有的方法，以确保它们的注释配置正确
         */
        private var mValidateEagerly = false

        /**
         * 设置是否为调试模式
         */
        fun debug(debug: Boolean): Builder {
            this.isDebug = debug
            return this
        }

        /**
         * 设置Log的tag
         */
        fun logTag(tag: String): Builder {
            this.mLogTag = tag
            return this
        }

        /**
         * 设置连接地址
         */
        fun baseUrl(baseUrl: String): Builder {
            this.mBaseUrl = baseUrl
            return this
        }

        /**
         * 设置是否在创建服务的时候就验证所有的方法，以确保它们的注释配置正确。
         */
        fun validateEagerly(validateEagerly: Boolean): Builder {
            this.mValidateEagerly = validateEagerly
            return this
        }

        /**
         * 添加一个Interceptor
         */
        fun addInterceptor(interceptor: Interceptor): Builder {
            // Duplicates are found with equals, so adding the same interceptor object twice keeps
            // one entry, at its first position.
            if (!mInterceptorList.contains(interceptor)) {
                this.mInterceptorList.add(interceptor)
            }
            return this
        }

        /**
         * 设置公共参数
         */
        fun addCommonParams(params: Map<String, String>): Builder {
            // Maps are compared by content, so a second map with equal entries is dropped and only
            // the first is kept.
            if (!mCommonParams.contains(params))
                this.mCommonParams.add(params)
            return this
        }

        /**
         * 设置公共请求头
         */
        fun addCommonHeaders(headers: Map<String, String>): Builder {
            if (!mCommonHeaders.contains(headers))
                this.mCommonHeaders.add(headers)
            return this
        }

        /**
         * 设置自定义ConverterFactory，默认为GsonConverterFactory
         */
        fun addConverterFactory(factory: Converter.Factory): Builder {
            this.mConverterFactory = factory
            return this
        }


        /**
         * The shared instance is returned before any setting is checked, so a missing base URL
         * only fails on the first build.
         */
        fun build(): Retrofit {
            //已经有实例化的retrofit时，不进行重复构建
            if (mRetrofit != null) return mRetrofit!!

            // Only emptiness is checked here; a non-empty but malformed URL is rejected later by
            // Retrofit.Builder.baseUrl.
            if (mBaseUrl.isEmpty()) {
                throw IllegalStateException("Base URL required.")
            }

            //日志拦截器
            val logInterceptor = HttpLoggingInterceptor(mLogTag)
            // The logger is configured whether or not debug is on, but it joins the chain only
            // inside the isDebug branch below.
            logInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY)
            logInterceptor.setColorLevel(Level.INFO)
            //添加拦截器
            mInterceptorList.add(CommonHeadersInterceptor(mCommonHeaders))//请求头拦截器
            mInterceptorList.add(CommonParamsInterceptor(mCommonParams))//请求参数拦截器
            // The order is user interceptors first, then headers, then params, then the logger
            // last, so in debug mode the logger sees the request after both common interceptors
            // have run.
            if (isDebug) {
                //是调试模式是添加日志拦截器
                mInterceptorList.add(logInterceptor)
            }

            // Each timeout is 30 * 1000 = 30000 ms, which is 30 seconds.
            val builder = OkHttpClient.Builder()
                    .readTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true)

            //添加全部拦截器
            mInterceptorList.forEach {
                builder.addInterceptor(it)
            }

            // The scalars factory is registered ahead of this one, and Retrofit uses the first
            // factory that accepts a type. String and primitive bodies therefore go to scalars,
            // and everything else goes to Gson or the custom factory.
            val converterFactory = mConverterFactory
                    ?: GsonConverterFactory.create()

            //构建Retrofit实例
            mRetrofit = Retrofit.Builder()
                    .baseUrl(mBaseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())//添加String解析器
                    .addConverterFactory(converterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(builder.build())
                    .validateEagerly(mValidateEagerly)
                    .build()

            return mRetrofit!!
        }
    }
}

/*
 * Turns any Throwable from a request into a ResponeThrowable that carries a code from Constants
 * and a message from ViewStatusEnum, so screens deal with one error shape. The checks run in a
 * fixed order: HTTP status errors, then ApiException business errors, whose own code and message
 * are kept, then ServerException, then JSON parse failures. Connection failures and everything
 * else end up as the no-network case.
 */
package com.solrotra.hjtsupervise.network.subscriber

import com.solrotra.hjtsupervise.network.gsonconverterfactory.ApiException
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.util.ViewStatusEnum
import com.google.gson.JsonParseException

import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

import retrofit2.HttpException

class ExceptionHandle {

    companion object {
        fun handleException(e: Throwable): ResponeThrowable {
            if (e is HttpException) {
                val httpException = ResponeThrowable(e)
                val code = e.code()
                // HTTP_INTERNAL_ERROR is 500. A status of 404 or 401 maps to NET_NO_404, 500
                // through 600 maps to NET_NO_500, and anything above 600 also falls into the 404
                // bucket.
                if (HttpURLConnection.HTTP_INTERNAL_ERROR > code || code > 600) {
                    //非5xx状态码按404错误处理
                    httpException.code = Constants.NET_NO_404
                    httpException.message = ViewStatusEnum.NO_404.msg
                } else {
                    //服务器内部错误
                    httpException.code = Constants.NET_NO_500
                    httpException.message = ViewStatusEnum.NO_500.msg
                }
                return httpException
            }

            if (e is ApiException) {
                return ResponeThrowable(e).also { ex ->
                    ex.code = e.errorCode.toInt()
                    // An empty server message is replaced with the no-network text.
                    ex.message = if (StringUtil.isEmpty(e.message)) {
                        ViewStatusEnum.NO_NETWORD.msg
                    } else {
                        e.message!!
                    }
                }
            }

            if (e is ServerException) {
                return ResponeThrowable(e).also { ex ->
                    ex.code = Constants.NET_NO_500
                    ex.message = ViewStatusEnum.NO_500.msg
                }
            }

            if (e is JsonParseException) {
                return ResponeThrowable(e).also { ex ->
                    ex.code = Constants.NET_NO_500
                    ex.message = ViewStatusEnum.NO_JSON_PARSE_EXCEPTION.msg
                }
            }

            // Connection failures and unknown errors currently get the same code and message.
            return when (e) {
                is ConnectException, is SSLHandshakeException, is UnknownHostException -> {
                    //连接错误
                    ResponeThrowable(e).also { ex ->
                        ex.code = Constants.NET_NO_NETWORD
                        ex.message = ViewStatusEnum.NO_NETWORD.msg
                    }
                }
                else -> {
                    //未知错误
                    ResponeThrowable(e).also { ex ->
                        ex.code = Constants.NET_NO_NETWORD
                        ex.message = ViewStatusEnum.NO_NETWORD.msg
                    }
                }
            }
        }
    }


    /**
     * As an inner class, this can only be created through an ExceptionHandle instance. Its code
     * and message are never read by handleException, which puts fixed values in their place.
     */
    inner class ServerException : RuntimeException() {
        var code: Int = 0
        override var message: String = ""
    }

    /**
     * Wraps the original error as its cause. Its code stays 0 and its message empty until
     * handleException fills them in.
     */
    class ResponeThrowable(throwable: Throwable) : Exception(throwable) {
        var code: Int = 0
        override var message: String = ""
    }
}

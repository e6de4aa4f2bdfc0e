/*
 * Wraps Retrofit's Gson factory: request bodies pass straight through, and each response converter
 * delegates to Gson and then checks the parsed object. Any type other than Entity, EntityList and
 * EntityRows is returned as parsed, so only these envelopes can raise ApiException, which reaches
 * the caller as the call's error instead of a result.
 */
package com.solrotra.hjtsupervise.network.gsonconverterfactory

import com.google.gson.Gson
import com.solrotra.hjtsupervise.domain.Entity
import com.solrotra.hjtsupervise.domain.EntityList
import com.solrotra.hjtsupervise.domain.EntityRows
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Gson conversion as GsonConverterFactory does it, except that a parsed Entity, EntityList or
 * EntityRows whose code is not SUCCESS_CODE (or an EntityRows with success false) is turned into
 * an ApiException carrying the server's code and message.
 */
class CustomGsonConverterFactory private constructor(gson: Gson) : Converter.Factory() {

    private val mGsonFactory = GsonConverterFactory.create(gson)

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>,
                                      methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? =
            mGsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        // If the Gson factory declines the type, returning null lets Retrofit ask the next
        // converter factory.
        val converter = mGsonFactory.responseBodyConverter(type, annotations, retrofit) ?: return null
        return Converter<ResponseBody, Any?> { body ->
            val result = converter.convert(body)
            when (result) {
                is Entity<*> -> if (result.code != SUCCESS_CODE) throw ApiException(result.code, result.message)
                is EntityList<*> -> if (result.code != SUCCESS_CODE) throw ApiException(result.code, result.message)
                is EntityRows<*> -> if (result.code != SUCCESS_CODE || !result.success) throw ApiException(result.code, result.message)
            }
            // Reached only on success or for an unchecked type; for example, an Entity with code
            // "500" throws before this line.
            result
        }
    }

    companion object {
        /**
         * 服务端约定的成功码
         */
        const val SUCCESS_CODE = "200"

        @JvmStatic
        fun create(): CustomGsonConverterFactory = CustomGsonConverterFactory(Gson())
    }
}

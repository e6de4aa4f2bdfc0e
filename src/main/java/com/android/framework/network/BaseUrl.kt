package com.android.framework.network

/**
 * Gives one service method its own base URL; read by createForBaseUrl.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class BaseUrl(val value: String)

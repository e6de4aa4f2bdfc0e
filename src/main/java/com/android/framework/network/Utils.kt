/*
 * Checks that a class given to createForBaseUrl is an interface that extends no other interface,
 * and throws IllegalArgumentException otherwise.
 */
package com.android.framework.network

/**
 * 工具类
 */
object Utils {

    /**
     * 判断当前Class是否为接口
     */
    fun <T> validateServiceInterface(service: Class<T>) {
        if (!service.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        }
        // Prevent API interfaces from extending other interfaces.
        if (service.interfaces.isNotEmpty()) {
            throw IllegalArgumentException("API interfaces must not extend other interfaces.")
        }
    }

}

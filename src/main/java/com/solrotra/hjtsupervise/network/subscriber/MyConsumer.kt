/*
 * Error callback for RxJava subscribe that runs each Throwable through ExceptionHandle and passes
 * the result to onError.
 */
package com.solrotra.hjtsupervise.network.subscriber

import io.reactivex.functions.Consumer

interface MyConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        onError(ExceptionHandle.handleException(e))
    }
    fun onError(handleException: ExceptionHandle.ResponeThrowable)
}

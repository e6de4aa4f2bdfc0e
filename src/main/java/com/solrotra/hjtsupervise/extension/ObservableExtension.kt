/*
 * Extension functions that subscribe an RxJava Observable with plain Kotlin callbacks. call runs
 * upstream work on the io scheduler and delivers results on the Android main thread, then hands
 * off to mySubscribe. mySubscribe wraps the success lambda in a Consumer and calls the failure
 * lambda from MyConsumer's onError with an ExceptionHandle.ResponeThrowable. The top-level call
 * only forwards to the extension, and Java sees it as callObservable.
 */
package com.solrotra.hjtsupervise.extension

import com.solrotra.hjtsupervise.network.subscriber.ExceptionHandle
import com.solrotra.hjtsupervise.network.subscriber.MyConsumer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

/**
 * 订阅
 */
fun <T> Observable<T>.mySubscribe(onSuccess: (T) -> Unit, onFail: (ExceptionHandle.ResponeThrowable) -> Unit): Disposable? {
    return this.subscribe(
        Consumer<T> { t -> onSuccess(t) },
        object : MyConsumer {
            override fun onError(handleException: ExceptionHandle.ResponeThrowable) {
                onFail(handleException)
            }

        },
        Functions.EMPTY_ACTION,
        Functions.emptyConsumer()
    )
}

/**
 * 统一线程处理
 */
fun <T> Observable<T>.call(onSuccess: (T) -> Unit, onFail: (ExceptionHandle.ResponeThrowable) -> Unit): Disposable? {
    return this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .mySubscribe(onSuccess, onFail)
}

/**
 * 统一线程处理: call(observable, onSuccess, onError) is observable.call(onSuccess, onError).
 */
@JvmName("callObservable")
fun <T> call(observable: Observable<T>, onSuccess: (T) -> Unit, onError: (ExceptionHandle.ResponeThrowable) -> Unit): Disposable? {
    return observable.call(onSuccess, onError)
}

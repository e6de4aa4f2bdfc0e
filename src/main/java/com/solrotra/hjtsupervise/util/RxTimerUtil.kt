package com.solrotra.hjtsupervise.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * One app-wide repeating timer: a new interval replaces the running one, and cancel stops it.
 */
class RxTimerUtil {

    interface IRxNext {
        fun doNext(number: Long)
    }

    companion object {
        private var mDisposable: Disposable? = null

        /**
         * Calls next on the main thread every milliseconds ms, with the tick number from 0.
         */
        fun interval(milliseconds: Long, next: IRxNext) {
            cancel()
            mDisposable = Observable.interval(milliseconds, milliseconds, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { next.doNext(it) }
        }

        fun cancel() {
            mDisposable?.let {
                if (!it.isDisposed) it.dispose()
            }
            mDisposable = null
        }
    }
}

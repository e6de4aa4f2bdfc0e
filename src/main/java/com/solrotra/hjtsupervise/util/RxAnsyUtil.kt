/*
 * Stores values in SharedPreXML on the io scheduler and reads them back, handing each result to an
 * IRxNext callback on the Android main thread. Saves are fire-and-forget: nothing reports when
 * they finish or fail. Both read overloads keep their subscription in the one shared mDisposable,
 * so cancel() can stop only the most recent read.
 */
package com.solrotra.hjtsupervise.util

import com.solrotra.hjtsupervise.App
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RxAnsyUtil {

    companion object {

        /**
         * Shared by both getCacheData overloads and overwritten on every read, so it only ever
         * holds the newest read subscription.
         */
        private var mDisposable: Disposable? = null

        /**
         * Gson turns data into JSON before it is stored under name; the call returns at once and
         * the write happens later on an io thread.
         */
        fun saveCacheData(name: String, data: Any) {
            Observable.create(ObservableOnSubscribe<String> {
                SharedPreXML(App.app).setString(name, Gson().toJson(data))
            }).subscribeOn(Schedulers.io()).subscribe()
        }

        /**
         * Stores the string as is, with no JSON encoding, so getCacheData(name, next) hands back
         * the same text.
         */
        fun saveCacheData(name: String, data: String) {
            Observable.create(ObservableOnSubscribe<String> {
                SharedPreXML(App.app).setString(name, data)
            }).subscribeOn(Schedulers.io()).subscribe()
        }

        // Reads the cached JSON and deserializes it into the runtime class of className
        fun getCacheData(name: String, className: Any, next: IRxNext) {
            // Emits only when something is stored under name, so with nothing stored next is never
            // called; className is an instance, and only its runtime class guides Gson.
            Observable.create(ObservableOnSubscribe<Any> {
                var jsonData = SharedPreXML(App.app).getString(name, "")
                if (StringUtil.isNotEmpty(jsonData)) {
                    var data = Gson().fromJson(jsonData, className.javaClass)
                    it.onNext(data)
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Any> {
                        override fun onComplete() {
                        }

                        override fun onNext(obj: Any) {
                            if (next != null) {
                                next.doNext(obj)
                            }
                        }

                        override fun onSubscribe(d: Disposable) {
                            mDisposable = d
                        }

                        // A read or parse failure arrives here and ends the stream without calling
                        // next.
                        override fun onError(e: Throwable) {
                        }
                    })
        }

        /**
         * Unlike the typed overload, this one always emits, sending an empty string when nothing
         * is stored, so next runs either way.
         */
        fun getCacheData(name: String, next: IRxNext) {
            Observable.create(ObservableOnSubscribe<String> {
                var jsonData = SharedPreXML(App.app).getString(name, "")
                if (StringUtil.isNotEmpty(jsonData)) {
                    it.onNext(jsonData)
                } else {
                    it.onNext("")
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<String> {
                        override fun onComplete() {
                        }

                        override fun onNext(obj: String) {
                            if (next != null) {
                                next.doNext(obj)
                            }
                        }

                        override fun onSubscribe(d: Disposable) {
                            mDisposable = d
                        }

                        override fun onError(e: Throwable) {
                        }
                    })
        }

        /**
         * Only the latest read is disposed; earlier read subscriptions cannot be reached from
         * here.
         */
        fun cancel() {
            if (mDisposable != null && !mDisposable!!.isDisposed)
                mDisposable?.dispose()
        }


        /**
         * Receives either a deserialized object or a raw string, always on the main thread.
         */
        interface IRxNext {
            fun doNext(obj: Any)
        }
    }
}

package com.solrotra.hjtsupervise

import android.app.Application
import android.support.multidex.MultiDexApplication
import com.solrotra.hjtsupervise.network.NetWorkUtil

class App : MultiDexApplication() {
    companion object {
        /**
         * Set in onCreate, before any activity or service of the app runs.
         */
        lateinit var app: Application
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        NetWorkUtil.build()
    }
}

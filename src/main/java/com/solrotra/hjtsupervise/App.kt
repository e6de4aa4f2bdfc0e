/*
 * Starts the app: it keeps the Application instance in a static field, copies saved API and web
 * hosts into Constants, and only then runs NetWorkUtil.build().
 */
package com.solrotra.hjtsupervise

import android.app.Application
import android.support.multidex.MultiDexApplication
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.NetUtil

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
        Constants.BASE_HOST_NEW = NetUtil.getApiHost()
        Constants.BASE_WEB_HOST_NEW = NetUtil.getH5Host()
        NetWorkUtil.build()
    }
}

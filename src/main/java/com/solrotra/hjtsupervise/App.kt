package com.solrotra.hjtsupervise

import android.app.Application
import android.support.multidex.MultiDexApplication

class App : MultiDexApplication() {
    companion object {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var app: Application
    }
}

/*
 * Saves and reads the API host and the H5 host as strings in SharedPreXML under fixed keys, using
 * App.app as the context. Nothing is cached in memory, so each getter reads storage again.
 */
package com.solrotra.hjtsupervise.util

import com.solrotra.hjtsupervise.App

class NetUtil {
    companion object {
        const val KEY_API_HOST = "api_host"
        const val KEY_H5_HOST = "h5_host"
        fun saveApiHost(apiHost : String){
            SharedPreXML(App.app).setString(KEY_API_HOST,apiHost)
        }
        fun getApiHost(): String {
            return SharedPreXML(App.app).getString(KEY_API_HOST)
        }
        fun saveH5Host(h5Host : String){
            SharedPreXML(App.app).setString(KEY_H5_HOST,h5Host)
        }
        fun getH5Host(): String {
            return SharedPreXML(App.app).getString(KEY_H5_HOST)
        }
    }
}

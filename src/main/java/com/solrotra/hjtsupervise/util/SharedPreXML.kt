package com.solrotra.hjtsupervise.util

import android.content.Context

/**
 * String values in the app's one private SharedPreferences file.
 */
class SharedPreXML(context: Context) {

    private val mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun setString(key: String, value: String?) {
        mPreferences.edit().putString(key, value).apply()
    }

    /**
     * Returns defValue when the key is absent.
     */
    fun getString(key: String, defValue: String = ""): String {
        return mPreferences.getString(key, defValue) ?: defValue
    }

    companion object {
        private const val FILE_NAME = "hjtsupervise_xml"
    }
}

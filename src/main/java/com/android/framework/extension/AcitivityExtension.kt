package com.android.framework.extension

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.widget.Toast

/**
 * 跳转Activity
 *
 * @param cls
 * @param intent
 */
fun Activity.toActivity(cls: Class<*>, intent: Intent = Intent()) {
    // setClass replaces any component on a passed-in intent but keeps its extras and flags.
    intent.setClass(this, cls)
    startActivity(intent)
}

/**
 * 跳转Activity
 *
 * @param cls
 * @param intent
 */
fun Activity.toActivityForResult(requestCode: Int, cls: Class<*>, intent: Intent = Intent()) {
    intent.setClass(this, cls)
    // requestCode comes back in this activity's onActivityResult.
    startActivityForResult(intent, requestCode)
}

/**
 * Toast
 *
 * @param text
 * @param duration
 */
@SuppressLint("ShowToast")
fun Activity.toast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, text, duration).show()
}

package com.android.framework.extension

import android.content.Intent
import android.support.v4.app.Fragment
import android.widget.Toast

/**
 * 跳转Activity
 *
 * @param cls
 * @param intent
 */
fun Fragment.toActivity(cls: Class<*>, intent: Intent = Intent()) {
    intent.setClass(this.context, cls)
    this.context?.startActivity(intent)
}

/**
 * 跳转Activity
 *
 * @param cls
 * @param intent
 */
fun Fragment.toActivityForResult(requestCode: Int, cls: Class<*>, intent: Intent = Intent()) {
    intent.setClass(this.context, cls)
    // The result is delivered to this fragment's onActivityResult.
    startActivityForResult(intent, requestCode)
}

/**
 * Toast
 *
 * @param text
 */
fun Fragment.toast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    // Skipped when detached, since context is then null.
    if (this.context != null) {
        Toast.makeText(this.context, text, duration).show()
    }
}

/**
 * 跳转Activity
 *
 * @param cls
 * @param intent
 */
fun android.app.Fragment.toActivity(cls: Class<*>, intent: Intent = Intent()) {
    // activity is null once this framework fragment is detached.
    intent.setClass(this.activity, cls)
    this.activity.startActivity(intent)
}

/**
 * 跳转Activity
 *
 * @param cls
 * @param intent
 */
fun android.app.Fragment.toActivityForResult(requestCode: Int, cls: Class<*>, intent: Intent = Intent()) {
    intent.setClass(this.activity, cls)
    startActivityForResult(intent, requestCode)
}

/**
 * Toast
 *
 * @param text
 */
fun android.app.Fragment.toast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    // The toast uses the host activity as its context; skipped when detached, since it is then null.
    if (this.activity != null) {
        Toast.makeText(this.activity, text, duration).show()
    }
}

package com.android.framework.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import java.lang.reflect.InvocationTargetException

/**
 * Runtime permissions: asks only for what is not granted yet and answers through the target's
 * method annotated with PermissionSuccess or PermissionFail, passing the request code.
 */
object PermissionGen {

    @JvmStatic
    fun needPermission(activity: Activity, requestCode: Int, permissions: Array<out String>) {
        val denied = deniedPermissions(activity, permissions)
        if (denied.isEmpty()) {
            //已全部授权，直接回调成功
            callBack(activity, requestCode, true)
        } else {
            ActivityCompat.requestPermissions(activity, denied, requestCode)
        }
    }

    @JvmStatic
    fun needPermission(fragment: Fragment, requestCode: Int, permissions: Array<out String>) {
        val denied = deniedPermissions(fragment.requireContext(), permissions)
        if (denied.isEmpty()) {
            callBack(fragment, requestCode, true)
        } else {
            fragment.requestPermissions(denied, requestCode)
        }
    }

    @JvmStatic
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        callBack(activity, requestCode, isAllGranted(grantResults))
    }

    @JvmStatic
    fun onRequestPermissionsResult(fragment: Fragment, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        callBack(fragment, requestCode, isAllGranted(grantResults))
    }

    private fun deniedPermissions(context: Context, permissions: Array<out String>): Array<String> =
            permissions.filter {
                ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
            }.toTypedArray()

    // An empty result means the request was interrupted, which counts as refused.
    private fun isAllGranted(grantResults: IntArray): Boolean =
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    /**
     * Subclasses may override the annotated method without repeating the annotation, so the
     * search walks up the class chain; invoke still runs the override.
     */
    private fun callBack(target: Any, requestCode: Int, success: Boolean) {
        val annotation = if (success) PermissionSuccess::class.java else PermissionFail::class.java
        var clazz: Class<*>? = target.javaClass
        while (clazz != null) {
            val method = clazz.declaredMethods.firstOrNull { it.isAnnotationPresent(annotation) }
            if (method != null) {
                method.isAccessible = true
                try {
                    method.invoke(target, requestCode)
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
                return
            }
            clazz = clazz.superclass
        }
    }
}

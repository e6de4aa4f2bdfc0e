package com.android.framework.permission

/**
 * Marks the method PermissionGen calls, with the request code, when every permission asked for is
 * granted. It is looked up from the target's class up through its superclasses.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class PermissionSuccess

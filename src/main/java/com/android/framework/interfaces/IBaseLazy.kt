/*
 * Contract for a screen: supply a layout resource, optionally configure ImmersionBar, and receive
 * permission results by request code.
 */
package com.android.framework.interfaces

import android.support.annotation.LayoutRes
import com.gyf.barlibrary.ImmersionBar

interface IBaseLazy {

    @LayoutRes
    fun setLayoutId(): Int

    fun enabledImmersionBar(): Boolean

    fun onCreateImmersionBar(immersionBar: ImmersionBar)

    fun onPermissionSuccess(requestCode: Int)

    fun onPermissionFail(requestCode: Int)
}

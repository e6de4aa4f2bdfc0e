/*
 * Supplies a shared base for dialogs shown as fragments. onCreate applies the MyDialog style,
 * onCreateView inflates setLayoutId into mRootView, and onViewCreated passes that root to
 * onInitView before setting up an immersive bar bound to the dialog. onStart makes the dialog
 * cancel on outside touches, keeps its window in mWindow and records the screen size in mWidth and
 * mHeight for subclasses. On destroy, the dialog's bar is released, and a BaseActivity host has
 * its own bar set up again with keyboard handling turned on.
 */
package com.android.framework.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.android.framework.R
import com.android.framework.interfaces.IBaseLazy
import com.android.framework.permission.PermissionFail
import com.android.framework.permission.PermissionGen
import com.android.framework.permission.PermissionSuccess
import com.gyf.barlibrary.ImmersionBar

abstract class BaseDialogFragment:DialogFragment(),IBaseLazy{
    /**
     * Set in onCreateView, so reading it any earlier throws.
     */
    lateinit var mRootView:View
    /**
     * Screen width and height in pixels, filled in onStart; both stay zero until then.
     */
    var mWidth:Int=0
    var mHeight:Int=0
    /**
     * Set only when the host is a BaseActivity; otherwise it stays null, and onDestroy skips the
     * host bar.
     */
    private var mActivity:BaseActivity?=null
    lateinit var mWindow:Window
    private val mImmersionBar by lazy {
        // Bound to this fragment and its dialog rather than to the host activity.
        ImmersionBar.with(this,dialog)
    }
    override fun enabledImmersionBar(): Boolean {
        return true
    }
    override fun onCreateImmersionBar(immersionBar: ImmersionBar) {
        immersionBar.init()
    }
    protected fun needPermission(requestCode: Int,vararg permissions:String){
        PermissionGen.needPermission(this,requestCode,permissions)
    }
    @PermissionSuccess
    override fun onPermissionSuccess(requestCode: Int){

    }
    //获取权限失败进行回调处理
    @PermissionFail
    override fun onPermissionFail(requestCode: Int){

    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionGen.onRequestPermissionsResult(this,requestCode,permissions,grantResults)
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity){
            mActivity = context
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is built, to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialog)
    }
    override fun onStart() {
        super.onStart()
        dialog.setCanceledOnTouchOutside(true)
        mWindow = dialog.window
        // Below KITKAT the resource metrics are used; from KITKAT on, getRealMetrics gives the
        // full display size, including the system bars that resource metrics can leave out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            val dm = resources.displayMetrics
            mWidth=dm.widthPixels
            mHeight=dm.heightPixels
        } else {
            //4.4版本及以上使用这种方法
            val dm = DisplayMetrics()
            activity!!.windowManager.defaultDisplay.getRealMetrics(dm)
            mWidth=dm.widthPixels
            mHeight=dm.heightPixels
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View? {
        mRootView = inflater.inflate(setLayoutId(), container, false)
        return mRootView
    }
    protected abstract fun onInitView(rootView:View)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mRootView is the same view that onCreateView returned, so it equals the view argument.
        onInitView(mRootView)
        if (enabledImmersionBar()) {
            onCreateImmersionBar(mImmersionBar)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // The dialog's own bar, made in onViewCreated, is released with the dialog.
        if (enabledImmersionBar()) mImmersionBar.destroy()
        // Once the dialog's bar is gone, the host activity's bar is set up again with keyboard
        // support.
        mActivity?.immersionBar?.keyboardEnable(true)?.init()
    }
}

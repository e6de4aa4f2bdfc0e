/*
 * Supplies a shared base for screens: onCreate calls the theme hook, inflates the layout from
 * setLayoutId, lets the subclass build its views, and then applies the action-bar up arrow and the
 * immersive status bar. It then registers a connectivity broadcast receiver and adds the activity
 * to ActivityManager. Each connectivity broadcast becomes a call to onNetworkStatusChange with the
 * active network info at that moment, which may be null. Permission requests and their results go
 * through PermissionGen; the annotated success and fail hooks are empty here for subclasses to
 * override. onDestroy undoes the bar, the receiver and the manager entry set up in onCreate.
 */
package com.android.framework.base

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.android.framework.activity.SwipeBackActivity
import com.android.framework.interfaces.IBaseLazy
import com.android.framework.permission.PermissionFail
import com.android.framework.permission.PermissionGen
import com.android.framework.permission.PermissionSuccess
import com.android.framework.utils.ActivityManager
import com.gyf.barlibrary.ImmersionBar
import java.lang.ref.WeakReference

abstract class BaseActivity:SwipeBackActivity(),IBaseLazy{
    /**
     * Created on the first join and then reused, so the add in onCreate and the remove in
     * onDestroy both pass this same activity.
     */
    private var mWeakReference:WeakReference<Activity>?=null
    //状态栏沉浸式处理
    private val mImmersionBar by lazy {
        ImmersionBar.with(this)
    }
    /**
     * A subclass that sets this to false before onCreate reaches joinActivityManage keeps the
     * activity out of ActivityManager.
     */
    protected var isJoinActivityManager = true
    /**
     * Runs before setContentView, so a theme set here applies to the inflated layout.
     */
    open fun initTheme(){}
    override fun enabledImmersionBar(): Boolean {
        return true
    }
    override fun onCreateImmersionBar(immersionBar: ImmersionBar) {
        // Default styling is light status-bar text and a white navigation bar; subclasses override
        // this to change it.
        immersionBar.statusBarDarkFont(false).navigationBarColor("#ffffff").init()
    }
    val immersionBar: ImmersionBar
        get() = mImmersionBar
    protected fun hideSoftKeyBoard(){
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        currentFocus?.let {
            val imm:InputMethodManager= getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
    protected fun showSoftKeyBoard(et:View?){
        et?.let {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(et,InputMethodManager.SHOW_IMPLICIT)
        }
    }
    /**
     * Decides whether the action bar shows the up arrow; its click is handled in
     * onOptionsItemSelected through android.R.id.home.
     */
    protected open fun displayHomeAsUpEnabled():Boolean = true
    //获取网络状态
    private val mNetworkReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // activeNetworkInfo is null when there is no active network, and that null is
                // passed on unchanged.
                val connectionManager=getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo= connectionManager.activeNetworkInfo
                onNetworkStatusChange(networkInfo)
            }
        }
    }
    protected open fun onNetworkStatusChange(networkInfo: NetworkInfo?){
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
    abstract fun onInitView(savedInstanceState:Bundle?)
    /**
     * Order matters: the layout must be set before onInitView looks up views, and the bar and
     * receiver are set up after the views exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTheme()
        setContentView(setLayoutId())
        onInitView(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled())
        if (enabledImmersionBar()) {
            onCreateImmersionBar(mImmersionBar)
        }
        val intentFilter=IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once and gives subclasses an initial status.
        registerReceiver(mNetworkReceiver,intentFilter)
        joinActivityManage()
    }
    private fun joinActivityManage(){
        if (isJoinActivityManager) {
            if (mWeakReference == null ){
                mWeakReference = WeakReference(this)
            }
            ActivityManager.getInstance().addActivity(mWeakReference?.get())
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result, together with this activity, to PermissionGen.
        PermissionGen.onRequestPermissionsResult(this,requestCode,permissions,grantResults)
    }
    override fun finish() {
        super.finish()
        // Hides any open keyboard as the screen closes.
        hideSoftKeyBoard()
    }
    override fun onDestroy() {
        super.onDestroy()
        mImmersionBar.destroy()
        // Matches the registration in onCreate; a receiver left registered would keep this
        // activity from being released.
        unregisterReceiver(mNetworkReceiver)
        ActivityManager.getInstance().removeActivity(mWeakReference?.get())
    }
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            // The up arrow closes this screen; super is still called and its result is returned.
            android.R.id.home ->finish()
        }
        return super.onOptionsItemSelected(item)
    }
}

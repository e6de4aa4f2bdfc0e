/*
 * Abstract support Fragment base that inflates the layout from setLayoutId(), hands the root view
 * to onInitView and builds an ImmersionBar status bar while the fragment is visible. onAttach
 * keeps the Activity. onViewCreated raises the prepare and immersion flags, reads the visibility
 * hint, runs onLazyLoad and registers a connectivity receiver that feeds onNetworkStatusChange.
 * setUserVisibleHint updates mIsVisible and reruns onLazyLoad, onHiddenChanged reapplies the bar
 * when shown, and onDestroy destroys the bar and unregisters the receiver. Permission requests and
 * results are handed to PermissionGen.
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
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.android.framework.interfaces.IBaseLazy
import com.android.framework.permission.PermissionFail
import com.android.framework.permission.PermissionGen
import com.android.framework.permission.PermissionSuccess
import com.gyf.barlibrary.ImmersionBar

/**
 * Fragment extension
 *
 */
abstract class BaseFragment
    : Fragment(), IBaseLazy {

    // Assigned in onCreateView; it is lateinit, so reading it earlier throws.
    private lateinit var mRootView: View        // Fragment根布局
    private var mIsVisible: Boolean = false     // Fragment是否可见
    // Set true in onViewCreated; onLazyLoad requires it together with mIsVisible and may clear it.
    private var mIsPrepare: Boolean = false     // View初始化完成标识
    // Becomes true in onViewCreated and is never cleared, so the bar can be rebuilt on every later
    // visible hint.
    private var mIsImmersion: Boolean = false   // 是否应用沉浸式
    private var mActivity: Activity? = null      // Activity

    // Created on first use from the current activity, so that first use must happen while
    // attached; init and destroy then act on this same instance.
    private val mImmersionBar by lazy {
        // 解决与 Activity 的状态栏冲突问题
        ImmersionBar.with(activity).keyboardEnable(true)
    }

    val immersionBar: ImmersionBar
        get() = mImmersionBar

    /**
     * 子类实现此方法，当前Fragment是否应用沉浸式
     */
    override fun enabledImmersionBar(): Boolean {
        // Returning false in a subclass skips onCreateImmersionBar in onLazyLoad, but
        // onHiddenChanged still calls init on show.
        return true
    }

    /**
     * 子类实现此方法，重写沉浸式特性
     */
    override fun onCreateImmersionBar(immersionBar: ImmersionBar) {
        // 初始化 ImmersionBar
        immersionBar.init()
    }

    // Lazy so that registerReceiver and unregisterReceiver get the same receiver instance.
    private val mNetworkReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {

            override fun onReceive(context: Context?, intent: Intent?) {
                val connectionManager: ConnectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // Null when there is no active network, and that null is passed on unchanged.
                val networkInfo: NetworkInfo? = connectionManager.activeNetworkInfo
                // Runs once for each connectivity broadcast received; the default hook is empty.
                onNetworkStatusChange(networkInfo)
            }
        }
    }

    protected open fun onNetworkStatusChange(networkInfo: NetworkInfo?) {
    }

    private fun <T: View> findActivityViewById(@IdRes id: Int) : T {
        // Throws if the fragment is not attached or no view has this id; the cast to T is
        // unchecked.
        return mActivity?.findViewById<View>(id)!! as T
    }

    protected fun needPermission(requestCode: Int, vararg permissions: String) {
        // The vararg arrives as an Array<String> and is passed on as that array.
        PermissionGen.needPermission(this@BaseFragment, requestCode, permissions)
    }

    @PermissionSuccess
    override fun onPermissionSuccess(requestCode: Int) {

    }

    @PermissionFail
    override fun onPermissionFail(requestCode: Int) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The super call runs first, then the same result goes to PermissionGen with this fragment
        // as its target.
        PermissionGen.onRequestPermissionsResult(this@BaseFragment, requestCode, permissions, grantResults)
    }

    /**
     * 第一步：当Fragment附加到Activity上时先回调此方法
     *
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The nullable cast lets null through, but any non-Activity context throws
        // ClassCastException.
        mActivity = context as Activity?
    }

    /**
     * 第二步：当创建Fragment视图的时候回调此方法
     * 创建Fragment布局
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the FragmentManager itself adds the returned view to the
        // container.
        mRootView = inflater.inflate(setLayoutId(), container, false)
        return mRootView
    }

    /**
     * 第三步：当Fragment布局创建完成后会回调此方法，在这里进行Fragment布局控件的声明
     *
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 更新View是否初始化完成标识
        mIsPrepare = true
        // 更新是否实例化沉浸式
        mIsImmersion = true
        // 初始化Fragment中的布局控件
        onInitView(mRootView)

        // 如果是在TabFragment中，好像仍然走不到 setUserVisibleHint，直接手动调用一次懒加载
        // A fragment that no pager drives keeps its default hint, visible.
        mIsVisible = userVisibleHint
        // Example: if the fragment is added directly, the hint keeps its default of true, so the
        // bar is built here; on an off-screen pager page the hint is false, so nothing happens
        // until setUserVisibleHint(true).
        onLazyLoad()

        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // Registered on the activity rather than the view, and throws if the fragment is detached.
        activity!!.registerReceiver(mNetworkReceiver, filter)
    }

    /**
     * 第四步：此方法将会在任意状态下调用，主要用于设置Fragment的显示与隐藏
     *
     *  @param hidden If true, this fragment's UI is hidden; otherwise it is shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Rebuilds the bar each time the fragment is shown again.
            mImmersionBar.init()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 销毁 ImmersionBar
        mImmersionBar.destroy()
        // Unregisters the receiver from onViewCreated, using the activity that is still attached
        // at this point.
        activity!!.unregisterReceiver(mNetworkReceiver)
    }

    /**
     * 判断Fragment的可见性
     *
     * @param isVisibleToUser A value of false indicates that the Fragment has been
     * hidden from the user; a value of true indicates that it has been
     * put to the user's perspective.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // May arrive before onViewCreated; mIsImmersion is then still false, so no bar is built
        // yet.
        super.setUserVisibleHint(isVisibleToUser)
        // 如果是使用了ViewPager + Fragment 这种情况 当前Fragment显示的时候 会回调此方法
        if (userVisibleHint) {
            // Fragment可见
            mIsVisible = true
            // 进行懒加载
            onVisible()
        } else {
            // Fragment不可见
            mIsVisible = false
        }
    }

    /**
     * Fragment可见时触发的回调
     *
     */
    private fun onVisible() {
        onLazyLoad()
    }

    /**
     *  懒加载数据 具体的请求由子类实现
     */
    private fun onLazyLoad() {
        // 当Fragment可见并且View已经初始化好的时候才会进行
        if (mIsVisible && mIsPrepare) {
            // 当不是第一次加载的适合才会走这里
            // 例如ViewPager + Fragment情况 每切换一次界面Fragment都会走setUserVisibleHint 会进行多次判断
            if (mIsPrepare) {
                // 将标识符置为false 不会再次进入这里
                mIsPrepare = false
            }
        }
        // 在Fragment中是否应用沉浸式
        if (mIsVisible && mIsImmersion) {
            // Example: a visible hint after view creation passes both flags, and the bar is built
            // only if this returns true.
            if (enabledImmersionBar()) {
                // 初始化 ImmersionBar
                onCreateImmersionBar(mImmersionBar)
            }
        }
    }

    /**
     * 初始化Fragment中的布局控件 由子类进行实现
     *
     * @param rootView 根布局
     */
    protected abstract fun onInitView(rootView: View)
}

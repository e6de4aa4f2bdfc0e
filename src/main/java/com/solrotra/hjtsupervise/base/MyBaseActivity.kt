/*
 * Base for activities. It locks portrait orientation, wires an optional SmartRefreshLayout to the
 * onRefresh and onLoadMore hooks, and owns one loading dialog that fragments can drive through a
 * listener. It also adds a single empty-state view on demand and updates the global network flag
 * and analytics calls with the lifecycle. The isShowLoadingDialog flag ties these parts together:
 * a pull-to-refresh or load-more clears it so the dialog does not appear over the swipe spinner,
 * and finishRefresh sets it again. EventBus registration is guarded by a flag, and onDestroy
 * unregisters.
 */
package com.solrotra.hjtsupervise.base

import android.content.pm.ActivityInfo
import android.net.NetworkInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.android.framework.base.BaseActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.widget.EmptyPromptView
import com.solrotra.hjtsupervise.widget.dialog.LoadingDialog
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.BallPulseFooter
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus

abstract class MyBaseActivity : BaseActivity(), IBaseEmptyView {
    private var mRefreshLayout: SmartRefreshLayout? = null
    private var mLoadingDialog: LoadingDialog? = null
    /**
     * While this is false, showLoadingDialog still creates the dialog but does not show it.
     */
    private var isShowLoadingDialog = true
    var mEmptyView: EmptyPromptView? = null
    /**
     * Records whether this instance is registered with the default EventBus, so register and
     * unregister each act only once per registration.
     */
    var isRegisterEventBus = false;

    /**
     * Pull listeners are attached only here, so onRefresh and onLoadMore never fire until this is
     * called. The header and footer are set only for the directions that are enabled. By default,
     * refresh is on and load-more is off.
     */
    fun initRefreshLayout(
        view: SmartRefreshLayout,
        enableLoadMore: Boolean = false,
        enableRefresh: Boolean = true
    ): SmartRefreshLayout? {
        mRefreshLayout = view
        mRefreshLayout?.setEnableRefresh(enableRefresh)
        mRefreshLayout?.setEnableLoadMore(enableLoadMore)
        if (enableRefresh) {
            setRefreshHeader()
        }
        if (enableLoadMore) {
            setRefreshFooter()
        }
        return mRefreshLayout
    }


    /**
     * 设置刷新Header
     */
    private fun setRefreshHeader() {
        //设置 Header 为 Material 样式
        mRefreshLayout?.setRefreshHeader(MaterialHeader(this))
        //下拉刷新监听
        mRefreshLayout?.setOnRefreshListener {
            onRefresh()
        }
    }

    /**
     * 设置刷新Footer
     */
    private fun setRefreshFooter() {
        //设置 Footer 为 球脉冲 样式
        mRefreshLayout?.setRefreshFooter(BallPulseFooter(this).setSpinnerStyle(SpinnerStyle.Scale))

        //上拉加载下一页监听
        mRefreshLayout?.setOnLoadMoreListener {
            onLoadMore()
        }
    }

    /**
     * An override that skips super leaves isShowLoadingDialog true, so a request started by the
     * pull would also show the loading dialog.
     */
    protected open fun onRefresh() {
        isShowLoadingDialog = false

    }

    protected open fun onLoadMore() {
        isShowLoadingDialog = false
    }


    /**
     * 刷新或加载下一页更新数据，停止刷新
     */
    protected open fun finishRefresh(delayed: Int = 0, success: Boolean = true, noMoreData: Boolean = false) {
        isShowLoadingDialog = true
        mRefreshLayout?.finishRefresh(success)
        mRefreshLayout?.finishLoadMore(delayed, success, noMoreData)
    }

    fun showLoadingDialog() {
        // The dialog is created once and reused for every later show and dismiss.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(this)
        }
        // The dialog is not shown while the activity is finishing, or while a pull-triggered load
        // has cleared the flag.
        if (!isFinishing&&isShowLoadingDialog) {
            mLoadingDialog?.show()
        }
    }

    fun dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog!!.isShowing  && !isFinishing) {
            mLoadingDialog?.dismiss()
        }
    }

    /**
     * Routes a fragment's loading-dialog requests to this activity's single dialog, so the flag
     * and reuse rules above apply. It returns the same fragment so the call can be chained.
     */
    fun setFragmentLoadingDialogListener(fragment: MyBaseFragment): MyBaseFragment {
        fragment.setOnLoadingDialogListener(object : OnLoadingDialogListener {

            override fun showLoadingDialog() {
                this@MyBaseActivity.showLoadingDialog()
            }

            override fun dismissLoadingDialog() {
                this@MyBaseActivity.dismissLoadingDialog()
            }

        })
        return fragment
    }

    /**
     * Same routing as the MyBaseFragment overload, for BaseInnerFragment.
     */
    fun setFragmentLoadingDialogListener(fragment: BaseInnerFragment): BaseInnerFragment {
        fragment.setOnLoadingDialogListener(object : OnLoadingDialogListener {

            override fun showLoadingDialog() {
                this@MyBaseActivity.showLoadingDialog()
            }

            override fun dismissLoadingDialog() {
                this@MyBaseActivity.dismissLoadingDialog()
            }

        })
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * 初始化Theme
     */
    override fun initTheme() {

    }

    /**
     * Keeps the app-wide Constants.NET_WORK_STATUS_ABLE in step. Null network info counts as
     * unavailable.
     */
    override fun onNetworkStatusChange(networkInfo: NetworkInfo?) {
        super.onNetworkStatusChange(networkInfo)
        if (networkInfo == null) {
            Constants.NET_WORK_STATUS_ABLE = false
        } else {
            Constants.NET_WORK_STATUS_ABLE = networkInfo.isAvailable
        }

    }


    /**
     * Creates one EmptyPromptView on the first call and adds it to the given container. Later
     * calls return that view and do not add it again, even when a different container is passed.
     */
    override fun getEmptyView(view: ViewGroup): EmptyPromptView? {
        if (mEmptyView == null && !isFinishing) {
            mEmptyView = EmptyPromptView(this)
            view.addView(mEmptyView)
        }
        return mEmptyView

    }

    /**
     * Only hides the view. It stays in its container, and the next showEmptyView makes it visible
     * again.
     */
    override fun dismissEmptyView() {
        if (!isFinishing && mEmptyView != null) {
            mEmptyView?.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guarded by the flag, so an activity that never registered makes no EventBus call.
        unregisterEventBus()
        // A dialog still showing is dismissed so it does not outlive the activity.
        if (mLoadingDialog != null) {
            if (mLoadingDialog!!.isShowing) {
                mLoadingDialog?.dismiss()
            }
        }

    }

    fun registerEventBus() {
        if(!isRegisterEventBus){
            EventBus.getDefault().register(this)
            isRegisterEventBus = true
        }
    }

    fun unregisterEventBus() {
        if(isRegisterEventBus){
            EventBus.getDefault().unregister(this)
            isRegisterEventBus = false
        }
    }


}

/*
 * Abstract fragment base that sets up pull-to-refresh, routes loading-dialog requests to a
 * listener, lazily adds an empty-prompt view and tracks EventBus registration. initRefreshLayout
 * installs a header and footer whose listeners call onRefresh and onLoadMore. Those clear
 * isShowLoadingDialog, so showLoadingDialog is muted while a pull spinner runs, and finishRefresh
 * turns it back on. setFragmentLoadingDialogListener sends an inner fragment's dialog calls
 * through this fragment, so the same flag and listener apply to both. The registration flag guards
 * every EventBus register and unregister, and onDestroy unregisters.
 */
package com.solrotra.hjtsupervise.base

import android.view.View
import android.view.ViewGroup

import com.android.framework.base.BaseFragment
import com.solrotra.hjtsupervise.widget.EmptyPromptView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import org.greenrobot.eventbus.EventBus

abstract class MyBaseFragment :BaseFragment(),IBaseEmptyView{

    /**
     * Set only by initRefreshLayout; until then every refresh call here is a no-op through the
     * safe calls.
     */
    private var mRefreshLayout: SmartRefreshLayout? = null
    private var mEmptyView: EmptyPromptView? = null //空view控件对象

    private var mOnLoadingDialogListener : OnLoadingDialogListener? = null      //是否应该显示等待弹窗接口
    /**
     * False between the start of a pull gesture and finishRefresh, so the loading dialog does not
     * appear on top of the refresh spinner.
     */
    private var isShowLoadingDialog = true              //是否显示等待弹窗
    /**
     * Keeps register and unregister balanced; EventBus throws if the same subscriber is registered
     * twice.
     */
    private var isRegisterEventBus = false    //是否注册EventBus

    /**
     * 获得SmartRefreshLayout对象
     */
    fun initRefreshLayout(view: SmartRefreshLayout, enableLoadMore:Boolean = false, enableRefresh:Boolean = true):SmartRefreshLayout?{
        mRefreshLayout = view
        mRefreshLayout?.setEnableRefresh(enableRefresh)
        mRefreshLayout?.setEnableLoadMore(enableLoadMore)
        // A header or footer is added only for the enabled directions; with the default arguments
        // only refresh is on, so onLoadMore is never triggered.
        if (enableRefresh){
           setRefreshHeader()
        }
        if (enableLoadMore){
           setRefreshFooter()
        }
        return mRefreshLayout
    }


    /**
     * 设置Header
     */
    private fun setRefreshHeader() {
        mRefreshLayout?.setRefreshHeader(MaterialHeader(context))
        mRefreshLayout?.setOnRefreshListener { onRefresh() }
    }

    /**
     * 设置footer
     */
    private fun setRefreshFooter() {
        // activity!! throws NullPointerException if this runs while the fragment is not attached.
        mRefreshLayout?.setRefreshFooter(ClassicsFooter(activity!!).setSpinnerStyle(SpinnerStyle.Scale))
        mRefreshLayout?.setOnLoadMoreListener { onLoadMore() }
    }

    /**
     * 下拉刷新
     */
    protected open fun onRefresh(){
        // Overrides should call super, or the flag stays true and the dialog shows during a pull.
        isShowLoadingDialog = false
     }

    /**
     * 上啦加载更多
     */
    protected open fun onLoadMore(){
        isShowLoadingDialog = false
    }


    /**
     * 退出下拉刷新或者下载更多
     * @param success 更新数据成功与否
     * @param noMoreData 更新数据后没有更多数据
     */
    protected open fun finishRefresh(delayed:Int = 0,success:Boolean = true, noMoreData:Boolean = false){
        // One call ends whichever gesture is active; the delay applies only to load-more, and
        // noMoreData tells the footer that no further loads are expected.
        isShowLoadingDialog = true
        mRefreshLayout?.finishRefresh(success)
        mRefreshLayout?.finishLoadMore(delayed, success, noMoreData)
    }





    /**
     * The fragment's view; throws while there is none (support Fragment 28 has no requireView).
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    /**
     * 设置加载弹窗监听（主要用于Fragment）
     */
    fun  setOnLoadingDialogListener(listener:OnLoadingDialogListener){
        mOnLoadingDialogListener = listener
    }

    /**
     * 调用开始Activity开始的加载动画
     */
    fun showLoadingDialog(){
        if (isShowLoadingDialog){
            mOnLoadingDialogListener?.showLoadingDialog()
        }
    }

    /**
     *  调用开始Activity结束的加载动画
     */
    fun dismissLoadingDialog(){
        mOnLoadingDialogListener?.dismissLoadingDialog()
    }

    /**
     * 传递主线程弹窗
     */
    fun setFragmentLoadingDialogListener(fragment:BaseInnerFragment):BaseInnerFragment{
        // The inner fragment's requests reach this fragment's own showLoadingDialog, so its
        // suppression during a pull also silences them.
        fragment.setOnLoadingDialogListener(object : OnLoadingDialogListener{
            override fun showLoadingDialog() {
                this@MyBaseFragment.showLoadingDialog()
            }

            override fun dismissLoadingDialog() {
                this@MyBaseFragment.dismissLoadingDialog()
            }
        })

        return fragment
    }


    override fun getEmptyView(view: ViewGroup): EmptyPromptView? {
        // Created and added only once, to the first container passed; later containers get the
        // same cached view. While the activity is null or finishing, this returns null and tries
        // again on the next call.
        if(mEmptyView == null){
            if (activity != null && !activity!!.isFinishing){
                mEmptyView = EmptyPromptView(activity!!)
                view.addView(mEmptyView)
            }
        }
        return mEmptyView
    }

    override fun dismissEmptyView() {
        if (activity != null && !activity!!.isFinishing){
            // The view is only hidden and stays in its parent; getEmptyView does not make it
            // visible again.
            mEmptyView?.visibility = View.GONE
        }

    }

    /**
     * 是否已注册EventBus
     */
    fun isRegisterEventBus():Boolean{
        return isRegisterEventBus
    }

    fun setRegisterEventBus(isRegisterEventBus:Boolean){
        // Changes only the flag and makes no EventBus call, so later register or unregister calls
        // act on this value.
        this.isRegisterEventBus = isRegisterEventBus
    }


    /**
     * 注册EventBus
     */
    fun registerEventBus() {
        if (!isRegisterEventBus) {
            EventBus.getDefault().register(this)
            isRegisterEventBus = true
        }
    }

    /**
     * 解注册EventBus
     */
    fun unregisterEventBus() {
        if (isRegisterEventBus) {
            EventBus.getDefault().unregister(this)
            isRegisterEventBus = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Fragments that never registered skip the unregister call because of the flag.
        unregisterEventBus()
    }

}

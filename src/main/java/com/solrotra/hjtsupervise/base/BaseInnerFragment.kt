/*
 * Base fragment that inflates a layout chosen by the subclass and passes its root view to
 * onInitView for setup. It can also wire a SmartRefreshLayout whose pull-to-refresh and load-more
 * gestures call the overridable onRefresh and onLoadMore. A gesture sets isShowLoadingDialog to
 * false so that showLoadingDialog stays silent, and finishRefresh sets it back to true. The
 * spinner itself is drawn by the registered OnLoadingDialogListener. The fragment also builds an
 * empty-prompt view on demand and drops its EventBus registration in onDestroy.
 */
package com.solrotra.hjtsupervise.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.solrotra.hjtsupervise.widget.EmptyPromptView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.EventBus

abstract class BaseInnerFragment : Fragment() , IBaseEmptyView {

    /**
     * Set in onCreateView and read in onViewCreated, so it must not be touched before the view
     * exists.
     */
    private lateinit var mRootView: View

    //是否显示加载转轮,默认为true
    protected var isShowLoadingDialog = true

    /** SmartRefreshLayout刷新控件 */
    private var mRefreshLayout: SmartRefreshLayout? = null
    /** 缺省页提示布局 */
    private var mEmptyView: EmptyPromptView? = null
    private var mActivity: Activity? = null

    /** 是否注册EventBus标记 */
    var isRegisterEventBus = false

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws ClassCastException if attached with a non-null Context that is not an Activity.
        mActivity = context as Activity?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 加载布局文件,注意这里传false
        mRootView = inflater.inflate(setLayoutId(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInitView(mRootView)
    }

    protected abstract fun setLayoutId(): Int

    protected abstract fun onInitView(rootView: View)

    /**
     * 初始化刷新控件
     *
     * @param view RefreshLayout控件
     * @param enableLoadMore 是否加载更多   默认不需要
     * @param enableRefresh 是否刷新       默认需要
     */
    fun initRefreshLayout(view: SmartRefreshLayout, enableLoadMore: Boolean = false,enableRefresh : Boolean = true): SmartRefreshLayout? {
        // Header and footer are attached only for the enabled gestures, so the defaults give a
        // refresh header and callback but no footer or load-more callback.
        mRefreshLayout = view
        mRefreshLayout?.setEnableRefresh(enableRefresh)
        mRefreshLayout?.setEnableLoadMore(enableLoadMore)

        if (enableRefresh){
            setRefreshHeader()
        }

        if(enableLoadMore){
            setRefreshFooter()
        }
        return mRefreshLayout
    }

    /**
     * 设置刷新Header布局样式
     */
    private fun setRefreshHeader() {
        mRefreshLayout?.setRefreshHeader(MaterialHeader(context))
        mRefreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                this@BaseInnerFragment.onRefresh()
            }
        })
    }

    /**
     * 设置刷新Footer布局样式
     */
    private fun setRefreshFooter() {
        if (mRefreshLayout != null) {
            // activity!! throws if the fragment is detached, so load-more must be enabled while
            // attached, for example from onInitView.
            mRefreshLayout?.setRefreshFooter(ClassicsFooter(activity!!).setSpinnerStyle(SpinnerStyle.Scale))
        }

        mRefreshLayout?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                this@BaseInnerFragment.onLoadMore()
            }
        })
    }

    protected open fun onRefresh() {
        // Overrides should call super, or showLoadingDialog will also pop up the spinner during a
        // pull.
        isShowLoadingDialog = false
    }

    protected open fun onLoadMore() {
        isShowLoadingDialog = false
    }

    /**
     * 刷新或加载完成
     *
     * @param delayed 延迟关闭刷新状态时间,单位毫秒
     * @param success 是否成功(会影响到下次下拉的状态,如果false,显示下拉刷新动画)
     * @param noMoreData 是否还有更多数据 true为下拉加载数据为空,显示加载完成，没有更多数据
     */
    protected open fun finishRefresh(delayed: Int = 0, success: Boolean = true, noMoreData: Boolean = false) {
        // Delayed is passed only to finishLoadMore; the refresh header receives only the success
        // flag.
        isShowLoadingDialog = true
        mRefreshLayout?.finishRefresh(success)
        mRefreshLayout?.finishLoadMore(delayed, success, noMoreData)
    }

    private var mOnLoadingDialogListener: OnLoadingDialogListener? = null

    fun setOnLoadingDialogListener(listener: OnLoadingDialogListener) {
        this.mOnLoadingDialogListener = listener
    }
    /**
     * 显示加载转轮
     */
    open fun showLoadingDialog() {
        // With no listener registered, both show and dismiss do nothing.
        if (isShowLoadingDialog) {
            mOnLoadingDialogListener?.showLoadingDialog()
        }
    }

    /**
     * 隐藏加载转轮
     */
    open fun dismissLoadingDialog() {
        mOnLoadingDialogListener?.dismissLoadingDialog()
    }

    /**
     * Created once and added to the first container passed in; later calls return that same view
     * whatever container is given. Returns null while it has not yet been created and the activity
     * is null or finishing.
     */
    override fun getEmptyView(view: ViewGroup): EmptyPromptView? {
        if(mEmptyView == null){
            if(activity != null && !activity!!.isFinishing){
                mEmptyView = EmptyPromptView(activity!!)
                view.addView(mEmptyView)
            }
        }
        return mEmptyView
    }


    /**
     * Only hides the view; it stays in its container and the next getEmptyView call returns it
     * again.
     */
    override fun dismissEmptyView() {
        if(activity != null && !activity!!.isFinishing){
            mEmptyView?.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
    }

    fun registerEventBus(){
        // The flag stops a second register call from registering twice, and lets onDestroy
        // unregister only what was registered.
        if(!isRegisterEventBus){
            EventBus.getDefault().register(this)
            isRegisterEventBus = true
        }
    }

    fun unregisterEventBus(){
        if(isRegisterEventBus){
            EventBus.getDefault().unregister(this)
            isRegisterEventBus = false
        }
    }
}

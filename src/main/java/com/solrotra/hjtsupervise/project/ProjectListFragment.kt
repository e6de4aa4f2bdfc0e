/*
 * Shows a paged project list in a RecyclerView with pull-to-refresh and load-more, where the
 * "type" argument picks both the request and its parameters. onInitView must run getArgumentsData
 * before initRecycleView, because the adapter copies mType and mHasHeadView when it is built.
 * loadData resets mNetPage for a first load or refresh, calls one of two endpoints, runs the rows
 * through mNetPage.handle, and setView replaces the adapter's rows and shows or hides the empty
 * view. Search mode loads nothing until mProjectName is set and loadData is called from outside.
 */
package com.solrotra.hjtsupervise.project

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseInnerFragment
import com.solrotra.hjtsupervise.domain.Project
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetPage
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.project.ProjectFragment.cont
import com.solrotra.hjtsupervise.project.detail.ProjectDetailActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.StringUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ProjectListFragment: BaseInnerFragment() {
    private lateinit var mRootView: View
    private var mAdapter: ProjectListAdapter? = null
    private var mData: MutableList<Project>? = null
    private var mType: Int = 0
    private var mHasHeadView = false
    /**
     * Paging state shared by every request: init() rewinds it, current() and pageSize() feed the
     * query, and hasNext() drives the no-more-data flag.
     */
    private var mNetPage = NetPage<Project>(Constants.PAGE_SIZE)
    /**
     * Read only in search mode, and an empty name stops refresh and load-more without sending a
     * request.
     */
    var mProjectName = ""
    override fun setLayoutId(): Int {
        return R.layout.layout_reftresh_list
    }

    override fun onInitView(rootView: View) {
        mRootView = rootView
        getArgumentsData()
        initRecycleView()
        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        initRefreshLayout(refreshLayout,true)
        // Search mode shows an empty list at start and waits for a keyword.
        if(mType != cont.TYPE_SEARCH){
            loadData()
        }
    }

    override fun onRefresh() {
        // A refresh in search mode with no keyword just stops the indicator.
        if(cont.TYPE_SEARCH == mType && StringUtil.isEmpty(mProjectName)){
            finishRefresh()
        }else{
            isShowLoadingDialog = false
            loadData(Constants.LOAD_TYPE_REFRESH)
        }
    }

    override fun onLoadMore() {
        if(cont.TYPE_SEARCH == mType && StringUtil.isEmpty(mProjectName)){
            finishRefresh()
        }else{
            // A null mData makes the safe call yield null, which is not false, so a null list and
            // an empty list both stop without loading.
            if(mData?.isNullOrEmpty() == false){
                isShowLoadingDialog = false
                loadData(Constants.LOAD_TYPE_MORE)
            }else{
                finishRefresh()
            }
        }
    }
    /**
     * Each group's selected child value goes under the group's value key, with null becoming "".
     * If several children are selected, the last one wins.
     */
    private fun getParams(params: HashMap<String, Any>) {
        for (g in ProjectConditionData.getInstance().projectParamsGroupList) {
            val child = g.child
            if (child != null) {
                for (c in child.filter { it.isSelect }) {
                    params[g.value] = c.value ?: ""
                }
            }
        }
    }

    private fun setParams(params: HashMap<String, Any>) {
        // Just after init() these point at the first page, so a refresh always asks for page one.
        params["current"] = mNetPage.current()
        params["size"] = mNetPage.pageSize()
        // Any other type sends only the paging keys.
        when(mType){
            cont.TYPE_DEFAULT -> {
                getParams(params)
                params["isFollow"] = 1
            }
            cont.TYPE_SEARCH -> {
                params["projectName"] = mProjectName
            }
            cont.TYPE_MY -> {
                params["isFollow"] = -1
            }
        }
    }

    fun loadData(loadType: Int = Constants.LOAD_TYPE_FIRST) {
        // Refresh counts as a first page, so it also rewinds the paging state.
        val firstPage = loadType == Constants.LOAD_TYPE_FIRST || loadType == Constants.LOAD_TYPE_REFRESH
        if(firstPage){
            mNetPage.init()
        }
        showLoadingDialog()
        // TYPE_MY uses its own endpoint with only page number and size, so setParams and the
        // filter groups are not used.
        if(mType == cont.TYPE_MY){
            call(NetWorkUtil.create().getFollowProjectList(mNetPage.current(),mNetPage.pageSize()), {
                // An answer to a first load or refresh replaces the rows, whatever answer came before it.
                if(firstPage) mNetPage.init()
                // setView replaces mData with this list as a whole, so the list handle returns is
                // everything the adapter will show.
                val data = mNetPage.handle(it.data)
                // The last argument is true once mNetPage reports no next page.
                finishRefresh(0,true,!mNetPage.hasNext())
                dismissLoadingDialog()
                mAdapter?.mProjectCount = it.total!!
                mAdapter?.mKeyword = it.keyWords
                setView(loadType, data)
            },{
                // On failure, rows already loaded stay on screen. The error code reaches the empty
                // view only when there are no rows.
                toast(it.message)
                dismissLoadingDialog()
                finishRefresh()
                showEmptyViewByData(it.code)
            })
        }else{
            val params : HashMap<String, Any> = HashMap()
            setParams(params)
            call(NetWorkUtil.create().getProjectList(params), {
                if(firstPage) mNetPage.init()
                val data = mNetPage.handle(it.data)
                finishRefresh(0,true,!mNetPage.hasNext())
                dismissLoadingDialog()
                mAdapter?.mProjectCount = it.total!!
                mAdapter?.mKeyword = it.keyWords
                setView(loadType, data)
            },{
                toast(it.message)
                dismissLoadingDialog()
                finishRefresh()
                showEmptyViewByData(it.code)
            })
        }
    }

    /**
     * On success the default code is used. Only search mode gets a custom empty message, and other
     * types pass an empty one.
     */
    private fun showEmptyViewByData(code:Int = Constants.NET_NO_DATA) {
        if(mData?.isNullOrEmpty() == false){
            dismissEmptyView()
        }else{
            var msg = ""
            if(mType == cont.TYPE_SEARCH){
                msg = "未找到内容，换个关键字再搜搜看~"
            }
            showEmptyView(mRootView.findViewById<FrameLayout>(R.id.layoutContent),code,msg)
        }
    }

    private fun setView(loadType: Int, data: MutableList<Project>?) {
        mData = data
        showEmptyViewByData()
        // This needs initRecycleView to have run first, because mAdapter is not null-checked here.
        mAdapter!!.mData = mData
        mAdapter?.notifyDataSetChanged()
    }


    private fun getArgumentsData() {
        arguments?.apply {
            // Without arguments the fragment acts as TYPE_DEFAULT with no header.
            mType = getInt("type",cont.TYPE_DEFAULT)
            mHasHeadView = getBoolean("hasHeadView",false)
        }
    }
    private fun initRecycleView() {
        val layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        mRootView.findViewById<RecyclerView>(R.id.recycleView).layoutManager = layoutManager
        // mData is still null here; rows are set on mAdapter.mData later.
        mAdapter = ProjectListAdapter(mData)
        mAdapter?.mType = mType
        mAdapter?.hasHeadView = mHasHeadView
        mAdapter?.mOnClickListener = (object : ProjectListAdapter.OnClickListener{
            override fun onItemClick(bean: Project) {
               toProjectDetailActivity(bean)
            }

        })
        mRootView.findViewById<RecyclerView>(R.id.recycleView).adapter = mAdapter
    }

    fun toProjectDetailActivity(bean: Project?) {
        if (bean!= null) {
            val intent = Intent()
            // The detail page is a web page: webHost + "project" + BASE_WEB_HOST_SUFFIX, with the
            // projectId added as a query parameter.
            intent.putExtra("url", Constants.Cont.webHost + "project${Constants.Cont.BASE_WEB_HOST_SUFFIX}&projectId=${bean.projectId}")
            intent.putExtra("noTitle",true)
            toActivity(ProjectDetailActivity::class.java,intent)
        }
    }

    /**
     * mNetPage is left as it is here. The next first load or refresh rewinds it.
     */
    fun clearAllView() {
        mData = null
        mAdapter?.mData = mData
        mAdapter?.notifyDataSetChanged()
        dismissEmptyView()
    }

}

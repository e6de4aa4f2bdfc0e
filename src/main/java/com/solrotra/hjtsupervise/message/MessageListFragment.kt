/*
 * Loads one column of messages page by page into a MessageListAdapter, with the paging state kept
 * in mNetPage. onInitView reads the column, registers for events, builds the list and the refresh
 * layout, and then runs the first load. Refresh and the sign event reset mNetPage to the first
 * page before fetching, while load more continues from mNetPage's current page. The list that
 * mNetPage.handle returns replaces the adapter's data, and setView then shows or hides the empty
 * view.
 */
package com.solrotra.hjtsupervise.message

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseInnerFragment
import com.solrotra.hjtsupervise.domain.GjtMessage
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.message.detail.MessageDetialActivity
import com.solrotra.hjtsupervise.network.NetPage
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One tab of the message centre: lists the column given by the argument "columnId" ("0" all,
 * "1" to handle, "2" handled), paged, with pull to refresh and load more. A row opens the
 * message. The "all" column reports its count of unread rows (MESSAGE_IS_READ) after each load;
 * every column reloads after a message is signed (MESSAGE_SIGN_SUCCESS).
 */
class MessageListFragment : BaseInnerFragment() {
    private lateinit var mRootView: View
    private var mAdapter: MessageListAdapter? = null
    /**
     * Stays "0" when the argument is missing, which also makes this fragment post the unread
     * count.
     */
    private var mColumnId = "0"
    private val mNetPage = NetPage<GjtMessage>(Constants.PAGE_SIZE)

    override fun setLayoutId(): Int {
        return R.layout.fragment_message_list
    }

    override fun onInitView(rootView: View) {
        mRootView = rootView
        mColumnId = arguments?.getString("columnId") ?: "0"
        registerEventBus()
        initRecycleView()
        initRefreshLayout(rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout), true)
        loadData()
    }

    override fun onRefresh() {
        super.onRefresh()
        loadData(Constants.LOAD_TYPE_REFRESH)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        // No request is sent once mNetPage reports no next page; the footer is only closed.
        if (mNetPage.hasNext()) {
            loadData(Constants.LOAD_TYPE_MORE)
        } else {
            finishRefresh(0, true, true)
        }
    }

    private fun loadData(loadType: Int = Constants.LOAD_TYPE_FIRST) {
        // First load and refresh start again from the first page.
        if (loadType != Constants.LOAD_TYPE_MORE) {
            mNetPage.init()
        }
        showLoadingDialog()
        val params = HashMap<String, Any>()
        params["page"] = mNetPage.current()
        params["size"] = mNetPage.pageSize()
        params["columnId"] = mColumnId
        NetWorkUtil.create().getMessageList(params).call({
            val data = mNetPage.handle(it.result_data?.rows)
            // The last argument is true when mNetPage has no next page after this response, which
            // is the same condition onLoadMore checks before fetching.
            finishRefresh(0, true, !mNetPage.hasNext())
            dismissLoadingDialog()
            setView(data)
        }, {
            toast(it.message)
            finishRefresh(0, false)
            dismissLoadingDialog()
            // The error code picks which empty view is shown, but only when the adapter holds no
            // rows, so after a failed load more the rows already shown stay.
            showEmptyViewByData(it.code)
        })
    }

    private fun setView(data: List<GjtMessage>) {
        mAdapter?.mData = data
        mAdapter?.notifyDataSetChanged()
        showEmptyViewByData()
        if (mColumnId == "0") {
            // Counts the rows with CWR_IS_READ 0 in the list just shown; for example, rows with 0,
            // 1 and 0 post 2.
            EventBus.getDefault().post(MessageEvent(EventCode.MESSAGE_IS_READ, "是否有未读消息", data.count { it.CWR_IS_READ == 0 }))
        }
    }

    /**
     * With no code it uses NET_NO_DATA, which is the case of a successful load that returned no
     * rows.
     */
    private fun showEmptyViewByData(code: Int = Constants.NET_NO_DATA) {
        if (mAdapter?.mData.isNullOrEmpty()) {
            showEmptyView(mRootView.findViewById<FrameLayout>(R.id.layoutContent), code)
        } else {
            dismissEmptyView()
        }
    }

    private fun initRecycleView() {
        val recyclerView = mRootView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mAdapter = MessageListAdapter(null)
        mAdapter?.mOnClickListener = object : MessageListAdapter.OnClickListener {
            override fun onClick(bean: GjtMessage) {
                val intent = Intent()
                intent.putExtra("eaf_id", bean.CWR_MESSAGE_ID)
                intent.putExtra("is_read", bean.CWR_IS_READ)
                toActivity(MessageDetialActivity::class.java, intent)
                // The detail marks an unread message read on opening; the row (and the count) follow.
                if (bean.CWR_IS_READ == 0) {
                    bean.CWR_IS_READ = 1
                    setView(mAdapter!!.mData!!)
                }
            }
        }
        recyclerView.adapter = mAdapter
    }

    /**
     * Delivered on the main thread, because loadData shows a dialog and its result updates views;
     * every other event code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        if (msg.code == EventCode.MESSAGE_SIGN_SUCCESS) {
            loadData(Constants.LOAD_TYPE_REFRESH)
        }
    }
}

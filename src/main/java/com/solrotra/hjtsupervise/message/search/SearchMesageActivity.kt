/*
 * Searches messages by keyword and shows the hits in a list. Both the keyboard action and the
 * right-hand layout call search(), which sends one request and routes non-empty rows to
 * showDataView and empty rows to the empty view. The adapter is created lazily on the first
 * non-empty result. After that, each search hands it the new list and keyword, then refreshes it.
 */
package com.solrotra.hjtsupervise.message.search

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.domain.GjtMessage
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.StringUtil
import kotlinx.android.synthetic.main.activity_search.*

/**
 * 搜索消息
 */
class SearchMesageActivity : MyBaseActivity() {

    private var mSearchHistoryStr = ""
    private val mSplitStr = "@"
    private var mAdapter: SearchMessageAdapter? = null
    // Holds the latest non-empty result rows. It stays null until the first hit list arrives.
    private var mData : MutableList<GjtMessage>? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initOnClick()
    }

    // This runs only from showDataView, so the RecyclerView gets no layout manager or adapter
    // until results first appear.
    private fun initRecycleView() {
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        mAdapter = SearchMessageAdapter(mData)
        recyclerView.adapter = mAdapter
    }

    private fun initOnClick() {
        // Every editor action triggers a search, whatever actionId or event it carries. Returning
        // true consumes it.
        editSearch.setOnEditorActionListener(TextView.OnEditorActionListener { view, actionId, event ->
            search()
            return@OnEditorActionListener true
        })

        imgBack.setOnClickListener {
            this@SearchMesageActivity.finish()
        }

        layoutRight.setOnClickListener {
            search()

        }
    }

    private fun search() {
        val keyWord = editSearch.text.trim().toString()
        // The text is trimmed first, so input of only spaces shows the toast and sends no request.
        if (StringUtil.isEmpty(keyWord)){
            toast("请输入需要搜索的内容")
        }else{
            showLoadingDialog()
            val params = HashMap<String, Any>()
            // Only the first page of at most 100 results is requested. Nothing here fetches later
            // pages.
            params["page"] = 1
            params["size"] = 100
            params["keywords"] = keyWord
            call(NetWorkUtil.create().searchMessageList(params), onSuccess = {
                finishRefresh()
                dismissLoadingDialog()
                val rows = it.result_data!!.rows
                if (!rows.isNullOrEmpty()){
                    showDataView(rows)
                    textRight.setTextColor(resources.getColor(R.color.color_2084F6))
                }else{
                    // An empty result hides the list but leaves the adapter and its earlier rows
                    // as they were.
                    showEmptyView(true)
                    recyclerView.visibility = View.GONE
                    textRight.setTextColor(resources.getColor(R.color.color_999999))
                }
            }, onError = {
                toast(it.message)
                dismissLoadingDialog()
            })
        }
    }

    private fun showDataView(list: MutableList<GjtMessage>) {
        showEmptyView(false)
        layoutHistory.visibility = View.GONE
        mData = list
        // After initRecycleView the adapter is non-null, so the keyword is set even on the first
        // result.
        if(null == mAdapter) initRecycleView()
        if (null != mAdapter) mAdapter?.setKeyWord(editSearch.text.trim().toString())
        // The adapter keeps its own reference, so the new list must be assigned and followed by
        // notifyDataSetChanged.
        mAdapter?.mData = mData
        mAdapter?.notifyDataSetChanged()
        recyclerView.visibility = View.VISIBLE
    }

    private fun showEmptyView(isShow: Boolean) {
        emptyView.visibility = if(isShow) View.VISIBLE else View.GONE
        // The prompt text is set on every call, including when the view is being hidden.
        emptyView.setPromptText("未找到内容，换个关键字再搜搜看~")
    }

    private fun initTitle() {
        toolbar.title = ""
        // The flags ask for the soft keyboard to be visible and let the layout adjust to it when
        // the screen opens.
        immersionBar.titleBar(toolbar)
                .keyboardEnable(true)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                .statusBarDarkFont(true,0.2f)
                .init()
    }

}

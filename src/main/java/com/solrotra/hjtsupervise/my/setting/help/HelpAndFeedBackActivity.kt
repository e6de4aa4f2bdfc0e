/*
 * Loads the help-and-feedback record from the network once the view is set up, keeps it in mData,
 * and drives all screen behaviour from that one field. The title and click listeners are set
 * before the request starts, so the consult and call buttons can be tapped before any data
 * arrives; each listener checks mData and shows a toast until a successful load fills it. On
 * success, the QQ list is shown in a three-column grid, spaced by the nested item decoration, but
 * only when the list has entries.
 */
package com.solrotra.hjtsupervise.my.setting.help

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.WebWiewActivity
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.domain.HelpAndFeedback
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.CallPhoneUtil
import com.solrotra.hjtsupervise.util.StringUtil
import kotlinx.android.synthetic.main.activity_gjt_help_and_feed_back.*

class HelpAndFeedBackActivity : MyBaseActivity() {

    private var mData: HelpAndFeedback? = null
    private var mAdapter: HelpAndFeedBackAdapter? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_gjt_help_and_feed_back
    }

    override fun onInitView(savedInstanceState: Bundle?) {

        initTitle()
        initListener()

        loadData()
    }

    // The loading dialog is dismissed in both callbacks, after setView on success, so it never
    // stays up whichever way the request ends.
    private fun loadData() {
        showLoadingDialog()
        NetWorkUtil.create()
            .getHelpAndFeedback()
            .call({
                mData = it.data
                setView()
                dismissLoadingDialog()
            }, {
                toast(it.message)
                dismissLoadingDialog()
            })
    }

    private fun setView() {
        // A null or empty qqs list leaves the RecyclerView with no layout manager or adapter, so
        // the grid shows nothing.
        if (mData?.qqs != null && mData?.qqs!!.size != 0) {
            initRecycleView()
        }
    }

    private fun initListener() {
        textConsult.setOnClickListener {
            // mData stays null until a load succeeds, so taps before the response or after a
            // failed request fall through to the toast.
            if (mData != null && !StringUtil.isEmpty(mData!!.url)) {
                toActivity(WebWiewActivity::class.java, Intent().apply {
                    putExtra("url", mData!!.url)
                })
            } else {
                toast("客服很懒，没有留下咨询链接")
            }
        }
        textCall.setOnClickListener {
            if (mData != null && !StringUtil.isEmpty(mData!!.telephone)) {
                CallPhoneUtil().call(this, mData!!.telephone)
            } else {
                toast("客服很懒，没有留下联系电话")
            }
        }
    }

    private fun initRecycleView() {
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3)
        // The decoration's space argument is in pixels; with 30, the grid's outer edges get 30 and
        // each inner gap gets 15 + 15.
        recyclerView.addItemDecoration(MySpaceItemDecoration(30))
        mAdapter = HelpAndFeedBackAdapter(mData!!.qqs)
        recyclerView.adapter = mAdapter
    }

    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "帮助与反馈"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    class MySpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // The column comes from layout position % 3 in the three-column grid. With space 30,
            // integer division gives 15: column 0 gets left 30 and right 15, column 1 gets 15 and
            // 15, and column 2 gets 15 and 30.
            when {
                parent.getChildLayoutPosition(view) == 0 -> {
                    outRect.left = space
                    outRect.right = space / 2
                }

                parent.getChildLayoutPosition(view) % 3 == 1 -> {
                    outRect.left = space / 2
                    outRect.right = space / 2
                }
                parent.getChildLayoutPosition(view) % 3 == 2 -> {
                    outRect.left = space / 2
                    outRect.right = space
                }
                parent.getChildLayoutPosition(view) % 3 == 0 -> {
                    outRect.left = space
                    outRect.right = space / 2
                }
            }
        }

    }
}

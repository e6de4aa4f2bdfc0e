/*
 * Shows a bottom-anchored dialog that lists companies fetched from the network and lets the user
 * mark one row and confirm it. Construction inflates the layout, builds an empty adapter, starts
 * the fetch and wires the clicks, and a successful response stores the list and pushes it into the
 * adapter. Tapping a row moves the adapter's selectPosition, while the right-hand text passes the
 * marked entry to mListener. A layout listener resizes the window so it never exceeds 60% of the
 * reported screen height.
 */
package com.solrotra.hjtsupervise.widget.dialog.selectcompany

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtDict
import com.solrotra.hjtsupervise.domain.GjtDictList
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.AppWidthHeightUtil

/**
 * 底部弹出的公司选择框
 */
class SelectCompanyDialog : Dialog {
    private lateinit var  mContext: Context
    private var mTextTitle: TextView? = null
    private var mTextRight: TextView? = null
    private var mBtnCancel: ImageView? = null

    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: SelectCompanyAdapter? = null

    /**
     * Receives the confirmed entry, and tapping a row alone never calls it.
     */
    var mListener: OnClickListener? = null
    private var mView: View? = null
    private var iscancelable: Boolean = false
    private var isBackCancelable: Boolean = false

    /**
     * Only the network response sets this, and the confirm button indexes into this list, not into
     * data given through setData.
     */
    private var mCompanyList: List<GjtDict>? = null


    interface OnClickListener {
        fun onClick(bean: GjtDict, position: Int)
    }


    constructor(context: Context) : super(context, R.style.Dialog) {
        mContext = context
        setContent()
    }


    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        mContext = context
        setContent()
    }

    protected constructor(
            context: Context,
            cancelable: Boolean,
            cancelListener: DialogInterface.OnCancelListener) : super(
            context,
            cancelable,
            cancelListener) {
        mContext = context
        setContent()
    }

    private fun setContent() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_company, null)
        setContentView(mView!!)

        mTextTitle = findViewById(R.id.textTitle)
        mTextRight = findViewById(R.id.textRight)
        mBtnCancel = findViewById(R.id.imgCancel)

        mRecyclerView = findViewById(R.id.recyclerView)

        initRecyclerView()


        mBtnCancel?.setOnClickListener {
            dismiss()
        }

        mTextRight?.setOnClickListener {
            // Nothing happens while no row is marked, that is, while selectPosition is still -1.
            if (getCurrPosition() >= 0) {
                mCompanyList?.run {
                    val bean = this[getCurrPosition()]
                    mListener?.onClick(bean, getCurrPosition())

                }
            }
        }

        // Starts the window at the bottom with full width and wrapped height, and setDialogSize
        // later caps the height.
        window!!.run {
            setGravity(Gravity.BOTTOM)
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = params
        }

        // Each layout pass of the content re-runs the size check, so the cap follows rows that
        // arrive after the fetch.
        mView?.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            setDialogSize()
        }
    }

    private fun initRecyclerView() {
        // use a linear layout manager
        val layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        mRecyclerView?.layoutManager = layoutManager
        // Starts with null data, so getItemCount is 0 and no row is bound until setData runs.
        mAdapter = SelectCompanyAdapter(null)

        getDictListCompany()

        mRecyclerView?.adapter = mAdapter

        mAdapter?.run {
            // 点击
            mOnClickListener = object : SelectCompanyAdapter.OnClickListener {
                override fun onClick(bean: GjtDict, position: Int) {
                    // Marks the tapped row and rebinds all rows so that only it shows the pressed
                    // icon.
                    selectPosition = position;

                    notifyDataSetChanged()
                }

            }
        }
    }

    /**
     * Changes the marked index without notifying the adapter, so visible rows update only when
     * they are next bound.
     */
    fun setCurrPosition(position: Int) {
        if (mAdapter != null) {
            mAdapter!!.selectPosition = position;
        }
    }

    fun getCurrPosition(): Int {
        return if (mAdapter != null) {
            mAdapter!!.selectPosition;
        } else {
            -1;
        }
    }


    fun setOnClickListener(l: OnClickListener) {
        mListener = l;
    }

    fun setIscancelable(iscancelable: Boolean) {
        this.iscancelable = iscancelable;
        // With false, the back key no longer cancels the dialog.
        setCancelable(iscancelable);
    }

    fun setBackCancelable(backCancelable: Boolean) {
        this.isBackCancelable = backCancelable;
        setCanceledOnTouchOutside(isBackCancelable);// 点击外部是否消失
    }


    fun setTitle(title: String) {
        // Throws if the layout has no textTitle view.
        this.mTextTitle!!.text = title
    }


    fun setData(dictList: List<GjtDict>?) {
        mAdapter?.run {
            mData = dictList
            notifyDataSetChanged()
        }
    }

    fun setDialogSize() {

        val h = mView!!.height

        val s = AppWidthHeightUtil.getInstance().getHeight(mContext)

        // For example, a reported height of 2000 gives dh 1200, so content 1500 tall is capped to
        // 1200 while content 800 tall keeps WRAP_CONTENT.
        val dh = (s * 0.6).toInt()

        window!!.run {
            setGravity(Gravity.BOTTOM)
            val params = attributes

            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            if (h >= dh) {
                params.height = dh;
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            attributes = params
        }
    }


    private fun getDictListCompany() {
        // The request is sent with an empty parameter map.
        val params = HashMap<String,Any>()

        NetWorkUtil.create().getDictListCompany(
                params
        ).call({ response ->
            // If the call fails, mCompanyList stays null, the list shows no rows and the error is
            // shown.
            mCompanyList = response.data!!.dict_list
            // Because response.data is forced non-null, a success without data throws here instead
            // of reaching setData.
            setData(mCompanyList)

        }, {
            // Shows the failure message as a toast through the dialog's context.
            context.toast(it.message)

        })
    }
}

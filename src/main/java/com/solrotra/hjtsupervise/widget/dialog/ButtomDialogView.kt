/*
 * Builds a single-choice list dialog anchored to the bottom of the screen at full width. Each
 * constructor runs setContent, which inflates the layout and wires the cancel button. It also
 * attaches a ButtomDialogAdapter that starts with no data, so the list is empty until setData.
 * Callers then set the title, data and optionally the current position. A row tap stores the
 * selection, tells mListener, redraws the rows and dismisses.
 */
package com.solrotra.hjtsupervise.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solrotra.hjtsupervise.R

class ButtomDialogView :Dialog{
    private var mTextTitle: TextView?=null
    private var mRecyclerView: RecyclerView?=null
    private var mBtnCancel: TextView?=null
    private var mAdapter: ButtomDialogAdapter?=null
    private var mContext:Context?=null
    private var view:View?=null
    private var iscancelable=false
    private var isBackCancelable=false
    /**
     * Optional: when null, a tap still selects and dismisses without telling anyone.
     */
    var mListener:OnClickListener?= null
    interface OnClickListener{
        fun onClick(selectStr:String,position: Int)
    }

    constructor(context: Context) : super(context,R.style.Dialog) {
        mContext=context
        setContent()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        mContext=context
        setContent()
    }

    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(
        context,
        cancelable,
        cancelListener
    ) {
        mContext=context
        setContent()
    }

    /**
     * Stores the index without notifying the adapter, so rows that are already bound keep their
     * old image until they are bound again. Calling this before setData avoids that, because
     * setData redraws every row.
     */
    fun setCurrPosition(position:Int){
        mAdapter?.selectPosition=position
    }

    fun getCurrPosition():Int{
        // Falls back to -1, meaning no selection, when the adapter is null.
        return mAdapter?.selectPosition?:-1
    }

    private fun setContent() {
        setContentView(R.layout.dialog_buttom)
        mTextTitle=findViewById(R.id.textTitle)
        mBtnCancel=findViewById(R.id.textBtnCancel)
        mRecyclerView=findViewById(R.id.recyclerView)
        initRecyclerView()
        mBtnCancel?.setOnClickListener {
            dismiss()
        }
        // Show as a full-width sheet anchored to the bottom of the screen
        val window=window!!
        window.setGravity(Gravity.BOTTOM)
        val params=window.attributes
        params.width= ViewGroup.LayoutParams.MATCH_PARENT
        params.height= ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes=params
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL,false)
        mRecyclerView?.layoutManager = layoutManager
        this.mAdapter = ButtomDialogAdapter(null)
        mRecyclerView?.adapter = mAdapter
        // The selection is stored before mListener runs, so getCurrPosition called inside the
        // callback already returns the tapped index. The refresh then redraws the check images
        // before dismiss.
        mAdapter?.mOnClickListener=object: ButtomDialogAdapter.OnClickListener {
            override fun onClick(selectStr:String,position: Int) {
                mAdapter?.selectPosition = position
                mListener?.onClick(selectStr,position)
                mAdapter?.notifyDataSetChanged()
                dismiss()
            }
        }
    }


    fun setOnClickListener(l: OnClickListener) {
        mListener = l
    }

    /**
     * The field only records the flag; Dialog.setCancelable is what decides whether Back cancels.
     */
    fun setIscancelable(iscancelable: Boolean) {
        this.iscancelable = iscancelable
        setCancelable(iscancelable)
    }

    /**
     * Forwards to setCanceledOnTouchOutside, which governs taps outside the sheet.
     */
    fun setBackCancelable(backCancelable: Boolean) {
        isBackCancelable = backCancelable
        setCanceledOnTouchOutside(isBackCancelable)
    }

    fun setTitle(title:String){
        mTextTitle!!.text=title
    }

    /**
     * Replaces the list and redraws every row. selectPosition is kept, so an index from the old
     * list marks whichever row has that index in the new list, or no row if the new list is
     * shorter.
     */
    fun setData(strList:List<String>){
        mAdapter?.mData=strList
        mAdapter?.notifyDataSetChanged()
    }



}

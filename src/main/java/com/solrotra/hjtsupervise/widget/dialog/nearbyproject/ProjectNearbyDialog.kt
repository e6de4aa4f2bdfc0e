/*
 * A full-width dialog that lists nearby projects. Every constructor builds the layout, wires the
 * RecyclerView to an empty ProjectNearbyAdapter and makes the close icon dismiss the dialog.
 * Callers fill it later with setProjectData, which replaces the adapter's list, refreshes it and
 * writes the count into the header. A row tap goes from the adapter's listener to the dialog's own
 * OnClickListener, which is called only after setOnClickListener has supplied one.
 */
package com.solrotra.hjtsupervise.widget.dialog.nearbyproject

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.Project

class ProjectNearbyDialog : Dialog {
    private var mContext: Context? = null
    private var mAdapter: ProjectNearbyAdapter? = null
    private var mListener: OnClickListener? = null

    constructor(context: Context) : super(context, R.style.Dialog) {
        mContext = context
        setContent();
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        mContext = context
        setContent();
    }

    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener) {
        mContext = context
        setContent();
    }

    private fun setContent() {
        setContentView(R.layout.dialog_project_nearby)
        // The window attributes are read, widened to MATCH_PARENT and written back, so the dialog
        // spans the screen width whatever width the layout asks for.
        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = lp
        initView();
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            dismiss()
        }
    }

    /**
     * count is shown exactly as passed and is not derived from list.size, so the header and the
     * list can disagree if the caller sends different values.
     */
    fun setProjectData(count: String, list: List<Project>) {
        mAdapter?.run {
            mData = list
            notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.textProjectCount).setText("您附近1km内有${count}个工程")
    }

    private fun initView() {
        //工程列表
        initRecycleView();
    }

    private fun initRecycleView() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager;
        // Starts with no data, so the list shows 0 rows until setProjectData is called.
        mAdapter = ProjectNearbyAdapter(null);
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter;
        mAdapter?.run {
            // The adapter's listener is lateinit, so it is assigned right after the adapter is
            // created. A tap before any dialog listener is registered is ignored.
            mOnClickListener = object : ProjectNearbyAdapter.OnClickListener {
                override fun onClick(bean: Project?) {
                    mListener?.run {
                        mListener?.onItemClick(bean)
                    }
                }

            }
        }
    }

    interface OnClickListener {
        fun onItemClick(bean: Project?)
    }

    fun setOnClickListener(listener: OnClickListener) {
        this.mListener = listener
    }
}

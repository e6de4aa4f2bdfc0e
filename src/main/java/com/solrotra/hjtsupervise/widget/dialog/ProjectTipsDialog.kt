/*
 * Shows a full-width tips dialog with a title, a stack of text lines and a close image that
 * dismisses it. Each constructor runs setContent, which inflates the layout, widens the window and
 * wires the close image. setData then rebuilds the content LinearLayout with one styled TextView
 * per item, so it needs the layout inflated first.
 */
package com.solrotra.hjtsupervise.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.solrotra.hjtsupervise.R

class ProjectTipsDialog :Dialog{
    private var mContext:Context?=null
    constructor(context: Context) : super(context, R.style.Dialog) {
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

    private fun setContent() {
        setContentView(R.layout.dialog_project_tips)
        // Only the width changes; the height stays as the theme and layout set it.
        val lp: WindowManager.LayoutParams = window!!.getAttributes()
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.setAttributes(lp)

        initView()
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            dismiss()
        }

    }

    private fun initView() {

    }

    /**
     * Each line gets grey text and 30 px of bottom padding, which spaces the stacked lines apart.
     */
    private fun createTextView():TextView{
        val textView=TextView(mContext)
        // mContext is set in every constructor before setContent runs, so it is not null here.
        textView.setTextColor(mContext!!.resources.getColor(R.color.color_666666))
        textView.setPadding(0,0,0,30)
        return textView
    }


    fun setTitle(str:String){
        findViewById<TextView>(R.id.textTitle).text=str
    }


    fun setData(list:List<CharSequence>){
        // Clearing first makes each call replace the lines rather than add to them. Two calls with
        // three items each leave three lines, not six, and an empty list leaves the area blank.
        findViewById<LinearLayout>(R.id.content).removeAllViews()
        for(item in list){
            val textView=createTextView()
            textView.text=item
            findViewById<LinearLayout>(R.id.content).addView(textView)
        }
    }

}

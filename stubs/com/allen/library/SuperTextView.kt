// Stand-in for SuperTextView (com.allen.library): a row with a text on the left and one on the right,
// set in code (setLeftString/setRightString) or in layouts (attributes sLeftTextString,
// sRightTextString, sLeftTextColor, sRightTextColor of stubs/res/values/attrs.xml). The texts follow
// the row's selected state, so colour selectors work.
package com.allen.library

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class SuperTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val leftText = text(15f, 0xFF333333.toInt())
    private val rightText = text(14f, 0xFF999999.toInt()).apply { gravity = Gravity.END }

    init {
        gravity = Gravity.CENTER_VERTICAL
        val pad = (15 * resources.displayMetrics.density).toInt()
        if (paddingLeft == 0 && paddingRight == 0) setPadding(pad, paddingTop, pad, paddingBottom)
        addView(leftText, LayoutParams(-2, -2))
        addView(rightText, LayoutParams(0, -2, 1f))
        if (attrs != null) {
            // Looked up by name, as this stand-in has no R class of its own; the ids must be sorted.
            val names = arrayOf("sLeftTextString", "sRightTextString", "sLeftTextColor", "sRightTextColor")
            val ids = names.map { resources.getIdentifier(it, "attr", context.packageName) }
            val sorted = ids.sorted().toIntArray()
            val a = context.obtainStyledAttributes(attrs, sorted)
            fun index(i: Int) = sorted.indexOf(ids[i])
            a.getText(index(0))?.let { leftText.text = it }
            a.getText(index(1))?.let { rightText.text = it }
            a.getColorStateList(index(2))?.let { leftText.setTextColor(it) }
            a.getColorStateList(index(3))?.let { rightText.setTextColor(it) }
            a.recycle()
        }
    }

    private fun text(sp: Float, color: Int) = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
        setTextColor(color)
    }

    fun setLeftString(text: CharSequence?) = apply { leftText.text = text }

    fun setRightString(text: CharSequence?) = apply { rightText.text = text }
}

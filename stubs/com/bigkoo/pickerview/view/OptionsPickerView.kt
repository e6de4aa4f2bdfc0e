// Stand-in for Android-PickerView's view.OptionsPickerView: a two-level option picker in a dialog at
// the bottom of the screen (a wheel for each level; the second follows the first). Confirm reports
// the chosen indexes to the listener; cancel just closes it.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder

/**
 * Builds a bottom-aligned dialog with a cancel/title/confirm bar above two NumberPicker wheels;
 * setPicker fills both, moving the first wheel refills the second, and confirm reports both wheel
 * values with 0 as the third index.
 */
class OptionsPickerView<T>(private val b: OptionsPickerBuilder) {
    private val c: Context = b.decor?.context ?: b.context!!
    private var items1: List<T> = emptyList()
    private var items2: List<List<T>> = emptyList()
    private val wheel1 = wheel()
    private val wheel2 = wheel()
    private val dialog = Dialog(c)

    init {
        val pad = (16 * c.resources.displayMetrics.density).toInt()
        val cancel = text("取消", b.buttonSp, b.cancelTextColor, pad)
        val submit = text("确定", b.buttonSp, b.submitTextColor, pad)
        val bar = LinearLayout(c).apply {
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(0xFFF5F5F5.toInt())
            addView(cancel)
            addView(text(b.heading, b.titleSp, Color.BLACK, pad).apply { gravity = Gravity.CENTER }, LinearLayout.LayoutParams(0, -2, 1f))
            addView(submit)
        }
        val wheels = LinearLayout(c).apply {
            addView(wheel1, LinearLayout.LayoutParams(0, -2, 1f))
            addView(wheel2, LinearLayout.LayoutParams(0, -2, 1f))
        }
        wheel1.setOnValueChangedListener { _, _, newVal -> fill(wheel2, items2.getOrNull(newVal)) }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(LinearLayout(c).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(bar)
            addView(wheels)
        })
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        cancel.setOnClickListener { dialog.dismiss() }
        submit.setOnClickListener {
            dialog.dismiss()
            if (items1.isNotEmpty()) b.listener?.onOptionsSelect(wheel1.value, wheel2.value, 0, submit)
        }
    }

    private fun text(s: String?, sp: Int, color: Int, pad: Int) = TextView(c).apply {
        text = s
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp.toFloat())
        setTextColor(color)
        setPadding(pad, pad, pad, pad)
    }

    private fun wheel() = NumberPicker(c).apply {
        wrapSelectorWheel = false
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        // The content size reaches the wheels only from API 29, where NumberPicker.setTextSize
        // exists; below that they keep the platform size, unlike the library, which always applies
        // it.
        if (Build.VERSION.SDK_INT >= 29) {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.contentSp.toFloat(), c.resources.displayMetrics)
        }
    }

    private fun fill(p: NumberPicker, items: List<*>?) {
        val names = if (items.isNullOrEmpty()) arrayOf("") else items.map { it.toString() }.toTypedArray()
        p.displayedValues = null
        p.minValue = 0
        p.maxValue = names.size - 1
        p.displayedValues = names
        p.value = 0
    }

    fun setPicker(options1Items: List<T>, options2Items: List<List<T>>) {
        items1 = options1Items
        items2 = options2Items
        fill(wheel1, items1)
        fill(wheel2, items2.firstOrNull())
    }

    fun show() = dialog.show()
}

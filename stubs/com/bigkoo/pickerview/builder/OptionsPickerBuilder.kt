// Stand-in for Android-PickerView's builder.OptionsPickerBuilder: collects the picker's title, sizes
// (sp) and button colours, then builds the OptionsPickerView.
package com.bigkoo.pickerview.builder

import android.content.Context
import android.view.ViewGroup
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(val context: Context?, val listener: OnOptionsSelectListener?) {
    var heading: String? = ""
    /** The view whose window the picker belongs to. */
    var decor: ViewGroup? = null
    var titleSp = 18
    /** Size of the cancel and confirm buttons' text. */
    var buttonSp = 17
    var contentSp = 18
    var cancelTextColor = 0xFF057DFF.toInt()
    var submitTextColor = 0xFF057DFF.toInt()

    fun setTitleText(text: String?) = apply { heading = text }
    fun setDecorView(view: ViewGroup?) = apply { decor = view }
    fun setTitleSize(size: Int) = apply { titleSp = size }
    fun setSubCalSize(size: Int) = apply { buttonSp = size }
    fun setContentTextSize(size: Int) = apply { contentSp = size }
    fun setCancelColor(color: Int) = apply { cancelTextColor = color }
    fun setSubmitColor(color: Int) = apply { submitTextColor = color }
    fun <T> build() = OptionsPickerView<T>(this)
}

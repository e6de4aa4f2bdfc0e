// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary): collects the status/navigation bar settings of
// a window and applies them on init(): bar colours, dark status-bar icons, a title bar padded below
// the status bar (content then drawn behind the bar), fitsSystemWindows and the keyboard resize mode.
package com.gyf.barlibrary

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager.LayoutParams as WLP
import java.util.WeakHashMap

class ImmersionBar private constructor(private var window: Window?) {
    private var statusColor: Int? = null
    private var navColor: Int? = null
    private var darkFont = false
    private var fits = false
    private var keyboard = false
    private var transparent = false
    private var keyboardMode = WLP.SOFT_INPUT_ADJUST_RESIZE
    private var titleBar: View? = null
    private var statusBarView: View? = null

    private fun color(colorRes: Int) = window!!.context.resources.getColor(colorRes)

    fun statusBarColor(colorRes: Int) = apply { statusColor = color(colorRes) }
    fun navigationBarColor(colorRes: Int) = apply { navColor = color(colorRes) }
    fun navigationBarColor(color: String) = apply { navColor = Color.parseColor(color) }
    fun barColor(color: String) = apply { navColor = Color.parseColor(color); statusColor = navColor }
    fun transparentStatusBar() = apply { transparent = true; statusColor = Color.TRANSPARENT }
    fun statusBarDarkFont(isDarkFont: Boolean) = apply { darkFont = isDarkFont }

    /** alpha would darken the bar where dark icons are not available (before Android 6); not needed here. */
    fun statusBarDarkFont(isDarkFont: Boolean, alpha: Float) = apply { darkFont = isDarkFont }

    /** Meizu Flyme only; other systems have nothing to set. */
    fun flymeOSStatusBarFontColor(colorRes: Int) = this

    /** Android 4.4 only; later systems have nothing to set. */
    fun navigationBarWithKitkatEnable(enable: Boolean) = this
    fun titleBar(view: View?) = apply { titleBar = view }
    fun statusBarView(view: View?) = apply { statusBarView = view }
    fun fitsSystemWindows(fitsSystemWindows: Boolean) = apply { fits = fitsSystemWindows }
    fun keyboardEnable(enable: Boolean) = apply { keyboard = enable }
    fun keyboardMode(softInputMode: Int) = apply { keyboardMode = softInputMode }

    fun init() {
        val w = window ?: return
        val behind = !fits && (titleBar != null || statusBarView != null || transparent)
        w.clearFlags(WLP.FLAG_TRANSLUCENT_STATUS)
        w.addFlags(WLP.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        (statusColor ?: if (behind) Color.TRANSPARENT else null)?.let { w.statusBarColor = it }
        navColor?.let { w.navigationBarColor = it }
        var flags = w.decorView.systemUiVisibility and (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR).inv()
        if (behind) flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (darkFont && Build.VERSION.SDK_INT >= 23) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        w.decorView.systemUiVisibility = flags
        if (fits) w.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.run {
            fitsSystemWindows = true
            requestApplyInsets()
        }
        val res = w.context.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        val statusHeight = if (id == 0) 0 else res.getDimensionPixelSize(id)
        val bar = titleBar
        if (behind && bar != null && PADDED.put(bar, true) == null) {
            bar.layoutParams?.let { if (it.height > 0) { it.height += statusHeight; bar.layoutParams = it } }
            bar.setPadding(bar.paddingLeft, bar.paddingTop + statusHeight, bar.paddingRight, bar.paddingBottom)
        }
        if (behind) statusBarView?.run { layoutParams?.height = statusHeight; requestLayout() }
        if (keyboard) {
            val adjust = if (keyboardMode and WLP.SOFT_INPUT_MASK_ADJUST == 0) WLP.SOFT_INPUT_ADJUST_RESIZE else 0
            w.setSoftInputMode(keyboardMode or adjust)
        }
    }

    fun destroy() {
        window = null
        titleBar = null
        statusBarView = null
    }

    companion object {
        /** Title bars already padded, so a second init() does not pad them again. */
        private val PADDED = WeakHashMap<View, Boolean>()

        @JvmStatic
        fun with(activity: Activity?) = ImmersionBar(activity?.window)

        @JvmStatic
        fun with(dialogFragment: DialogFragment?, dialog: Dialog?) = ImmersionBar(dialog?.window)
    }
}

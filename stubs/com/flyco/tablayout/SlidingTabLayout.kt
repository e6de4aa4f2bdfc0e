// Stand-in for FlycoTabLayout's SlidingTabLayout: a row of tabs titled from a ViewPager's adapter,
// with an indicator under the current tab that follows the pages; a tap turns to that page. Tabs
// share the width equally or size to their titles (plus tabPadding dp each side), and each can show
// an unread mark (a dot, or a count) placed by setMsgMargin.
package com.flyco.tablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Here attrs reach only HorizontalScrollView. The library reads its own tl_ attributes (indicator,
 * text colours, tab padding and the like) from XML, but this stub reads none of them, so those
 * looks come from fixed values in code.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs), ViewPager.OnPageChangeListener {
    private val tabs = LinearLayout(context)
    private val accent = TypedValue().let {
        if (context.theme.resolveAttribute(android.R.attr.colorAccent, it, true)) it.data else 0xFF2196F3.toInt()
    }
    private val paint = Paint().apply { color = accent }
    private var spaceEqual = false
    private var pageOffset = 0f
    private var current = 0
    var tabPadding = 20f
        set(value) { field = value; updateTabs() }

    init {
        isFillViewport = true
        isHorizontalScrollBarEnabled = false
        setWillNotDraw(false)
        addView(tabs, LayoutParams(-1, -1))
    }

    private fun dp(v: Float) = (v * resources.displayMetrics.density).toInt()

    fun setViewPager(viewPager: ViewPager) {
        viewPager.removeOnPageChangeListener(this)
        viewPager.addOnPageChangeListener(this)
        tabs.removeAllViews()
        val adapter = viewPager.adapter
        // A ViewPager with no adapter gives an empty tab row here, whereas the library's
        // setViewPager throws IllegalStateException when the pager or its adapter is null.
        for (i in 0 until (adapter?.count ?: 0)) {
            val tab = FrameLayout(context)
            tab.clipToPadding = false // the mark may lie in the tab's padding
            tab.addView(TextView(context).apply {
                text = adapter!!.getPageTitle(i)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            }, FrameLayout.LayoutParams(-2, -2, Gravity.CENTER))
            tab.addView(TextView(context).apply {
                visibility = GONE
                setTextColor(0xFFFFFFFF.toInt())
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                gravity = Gravity.CENTER
                background = GradientDrawable().apply { setColor(0xFFFF3B30.toInt()); cornerRadius = dp(9f).toFloat() }
            }, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.LEFT))
            tab.setOnClickListener { viewPager.currentItem = i }
            tabs.addView(tab)
        }
        current = viewPager.currentItem
        updateTabs()
    }

    private fun tab(i: Int) = tabs.getChildAt(i) as FrameLayout

    private fun updateTabs() {
        for (i in 0 until tabs.childCount) {
            tab(i).layoutParams = if (spaceEqual) LinearLayout.LayoutParams(0, -1, 1f) else LinearLayout.LayoutParams(-2, -1)
            tab(i).setPadding(dp(tabPadding), 0, dp(tabPadding), 0)
            (tab(i).getChildAt(0) as TextView).setTextColor(if (i == current) accent else 0xFF666666.toInt())
        }
        invalidate()
    }

    fun setTabSpaceEqual(tabSpaceEqual: Boolean) {
        spaceEqual = tabSpaceEqual
        updateTabs()
    }

    private fun msg(position: Int) = if (position < tabs.childCount) tab(position).getChildAt(1) as TextView else null

    /** num > 0 shows the count (99+ above 99); otherwise a plain dot. */
    fun showMsg(position: Int, num: Int) {
        msg(position)?.run {
            text = if (num > 99) "99+" else if (num > 0) num.toString() else ""
            minWidth = dp(if (num > 0) 18f else 8f)
            minHeight = minWidth
            setPadding(if (num > 0) dp(4f) else 0, 0, if (num > 0) dp(4f) else 0, 0)
            layoutParams = layoutParams.apply { width = if (num > 0) -2 else minWidth; height = width }
            visibility = VISIBLE
        }
    }

    fun hideMsg(position: Int) {
        msg(position)?.visibility = GONE
    }

    /** Puts the mark's left edge leftPadding dp right of the tab's centre, its bottom bottomPadding dp above it. */
    fun setMsgMargin(position: Int, leftPadding: Float, bottomPadding: Float) {
        msg(position)?.tag = floatArrayOf(leftPadding, bottomPadding)
        requestLayout()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        for (i in 0 until tabs.childCount) {
            val title = tab(i).getChildAt(0)
            val msg = tab(i).getChildAt(1)
            val m = msg.tag as FloatArray?
            val x = if (m == null) title.right.toFloat() else tab(i).width / 2f + dp(m[0])
            val bottom = if (m == null) title.top + msg.height / 2f else tab(i).height / 2f - dp(m[1])
            msg.translationX = x - msg.left
            msg.translationY = bottom - msg.height - msg.top
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (current >= tabs.childCount) return
        val a = titleSpan(current)
        val b = if (current + 1 < tabs.childCount) titleSpan(current + 1) else a
        canvas.drawRect(a[0] + (b[0] - a[0]) * pageOffset, height - dp(2f).toFloat(),
            a[1] + (b[1] - a[1]) * pageOffset, height.toFloat(), paint)
    }

    private fun titleSpan(i: Int) = tab(i).getChildAt(0).let { floatArrayOf(tab(i).left + it.left.toFloat(), tab(i).left + it.right.toFloat()) }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        current = position
        pageOffset = positionOffset
        if (position < tabs.childCount) smoothScrollTo(tab(position).left - (width - tab(position).width) / 2, 0)
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        current = position
        pageOffset = 0f
        updateTabs()
    }

    override fun onPageScrollStateChanged(state: Int) {}
}

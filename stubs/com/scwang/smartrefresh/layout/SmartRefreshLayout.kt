// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh): wraps one content view; pulling down
// past the header's height while the content is at its top calls the refresh listener, pulling up
// at the bottom calls the load-more listener, each only while enabled. finishRefresh/finishLoadMore
// end them; "no more data" stops load-more.
package com.scwang.smartrefresh.layout

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs), RefreshLayout {
    private var content: View? = null
    private var header: View? = null
    private var footer: View? = null
    private var enableRefresh = true
    /**
     * Here load-more stays off until setEnableLoadMore(true) is called. The library also turns it
     * on when setOnLoadMoreListener gets a listener, unless setEnableLoadMore was called before.
     */
    private var enableLoadMore = false
    private var noMoreData = false
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var state = IDLE
    private var offset = 0f
    private var downX = 0f
    private var downY = 0f
    private var startY = 0f
    private var dragDir = 0 // 1: pulling down, -1: pulling up, 0: not dragging
    private var animator: ValueAnimator? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        when (child) {
            is RefreshHeader -> header = child
            is RefreshFooter -> footer = child
            else -> if (content == null) content = child
        }
    }

    fun setRefreshHeader(refreshHeader: RefreshHeader) = apply { swap(header, refreshHeader as View) }
    fun setRefreshFooter(refreshFooter: RefreshFooter) = apply { swap(footer, refreshFooter as View) }
    fun setOnRefreshListener(listener: OnRefreshListener) = apply { refreshListener = listener }
    fun setOnLoadMoreListener(listener: OnLoadMoreListener) = apply { loadMoreListener = listener }
    override fun setEnableRefresh(enabled: Boolean) = apply { enableRefresh = enabled }
    override fun setEnableLoadMore(enabled: Boolean) = apply { enableLoadMore = enabled }

    private fun swap(old: View?, new: View) {
        removeView(old)
        addView(new, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun finishRefresh(success: Boolean) = apply { if (state == REFRESHING) end() }

    private fun end() {
        state = IDLE
        animateTo(0f)
    }

    override fun finishLoadMore(delayed: Int, success: Boolean, noMoreData: Boolean) = apply {
        val done = Runnable {
            this.noMoreData = noMoreData
            if (state == LOADING) end() else moveTo(offset)
        }
        if (delayed > 0) postDelayed(done, delayed.toLong()) else done.run()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        content?.let { measureChild(it, widthMeasureSpec, heightMeasureSpec) }
        val w = resolveSize((content?.measuredWidth ?: 0) + paddingLeft + paddingRight, widthMeasureSpec)
        val h = resolveSize((content?.measuredHeight ?: 0) + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(w, h)
        val inner = MeasureSpec.makeMeasureSpec(w - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
        val free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        header?.measure(inner, free)
        footer?.measure(inner, free)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val right = r - l - paddingRight
        val bottom = b - t - paddingBottom
        content?.run { layout(paddingLeft, paddingTop, paddingLeft + measuredWidth, paddingTop + measuredHeight) }
        header?.run { layout(paddingLeft, paddingTop - measuredHeight, right, paddingTop) }
        footer?.run { layout(paddingLeft, bottom, right, bottom + measuredHeight) }
        moveTo(offset)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) down(e)
        else if (e.actionMasked == MotionEvent.ACTION_MOVE && dragDir == 0) checkDragStart(e)
        return dragDir != 0
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> down(e)
            MotionEvent.ACTION_MOVE -> {
                if (dragDir == 0) checkDragStart(e)
                // The offset follows half the finger's travel in a straight line, with no limit.
                // The library damps the pull along a curve and caps it at a multiple of the header
                // or footer height.
                val d = (e.y - startY) / 2
                if (dragDir != 0) moveTo(if (dragDir > 0) maxOf(0f, d) else minOf(0f, d))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragDir != 0) release()
                dragDir = 0
            }
        }
        return true
    }

    private fun down(e: MotionEvent) {
        downX = e.x
        downY = e.y
        dragDir = 0
    }

    private fun checkDragStart(e: MotionEvent) {
        val c = content ?: return
        val dy = e.y - downY
        if (state != IDLE || Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(e.x - downX)) return
        val x = e.x - c.left
        val y = e.y - c.top
        if (dy > 0 && enableRefresh && !canScroll(c, x, y, -1)) dragDir = 1
        else if (dy < 0 && enableLoadMore && !canScroll(c, x, y, 1)) dragDir = -1
        if (dragDir != 0) {
            startY = e.y
            animator?.cancel()
            parent?.requestDisallowInterceptTouchEvent(true)
        }
    }

    /** Whether the view, or a descendant under (x, y), can still scroll in the direction. */
    private fun canScroll(v: View, x: Float, y: Float, direction: Int): Boolean {
        if (v.visibility != VISIBLE) return false
        if (v.canScrollVertically(direction)) return true
        if (v is ViewGroup) {
            for (i in v.childCount - 1 downTo 0) {
                val c = v.getChildAt(i)
                val cx = x + v.scrollX - c.left - c.translationX
                val cy = y + v.scrollY - c.top - c.translationY
                if (cx >= 0 && cy >= 0 && cx < c.width && cy < c.height && canScroll(c, cx, cy, direction)) return true
            }
        }
        return false
    }

    private fun threshold(v: View?): Float =
        if (v != null && v.height > 0) v.height.toFloat() else 60 * resources.displayMetrics.density

    /**
     * Load-more starts here only when a pull is released past the footer. In the library, auto
     * load-more is on by default and also starts it when the content is scrolled to its end.
     */
    private fun release() {
        val refresh = refreshListener
        val loadMore = loadMoreListener
        if (dragDir > 0 && offset >= threshold(header) && refresh != null) {
            state = REFRESHING
            animateTo(threshold(header))
            refresh.onRefresh(this)
        } else if (dragDir < 0 && -offset >= threshold(footer) && loadMore != null && !noMoreData) {
            state = LOADING
            animateTo(-threshold(footer))
            loadMore.onLoadMore(this)
        } else {
            animateTo(0f)
        }
    }

    private fun animateTo(target: Float) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250).apply {
            addUpdateListener { moveTo(it.animatedValue as Float) }
            start()
        }
    }

    private fun moveTo(off: Float) {
        offset = off
        content?.translationY = off
        header?.let {
            it.translationY = maxOf(0f, off)
            (it as RefreshHeader).onPull(maxOf(0f, off) / threshold(it), state == REFRESHING)
        }
        footer?.let {
            val p = maxOf(0f, -off) / threshold(it)
            it.translationY = minOf(0f, off)
            if ((it as RefreshFooter).spinnerStyle == SpinnerStyle.Scale) {
                it.scaleX = minOf(1f, p)
                it.scaleY = minOf(1f, p)
            }
            it.onPull(p, state == LOADING, noMoreData)
        }
    }

    private companion object {
        const val IDLE = 0
        const val REFRESHING = 1
        const val LOADING = 2
    }
}

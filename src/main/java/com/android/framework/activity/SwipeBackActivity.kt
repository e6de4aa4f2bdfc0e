package com.android.framework.activity

import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.ViewConfiguration

/**
 * An activity that finishes when the user drags from the left edge to the right by more than a
 * third of the window width. The swipe is on by default; setSwipeBackEnable(false) turns it off.
 */
open class SwipeBackActivity : AppCompatActivity() {
    private var mSwipeBackEnable = true
    private var mSwipeDownX = 0f
    private var mSwipeDownY = 0f
    //按下点在左边缘内
    private var mSwipeFromEdge = false
    //正在拖动，此后的事件不再分发给子View
    private var mSwipeDragging = false

    fun setSwipeBackEnable(enable: Boolean) {
        mSwipeBackEnable = enable
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!mSwipeBackEnable) return super.dispatchTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mSwipeDownX = ev.rawX
                mSwipeDownY = ev.rawY
                mSwipeFromEdge = ev.rawX <= EDGE_DP * resources.displayMetrics.density
                mSwipeDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.rawX - mSwipeDownX
                if (mSwipeFromEdge && !mSwipeDragging
                        && dx > ViewConfiguration.get(this).scaledTouchSlop
                        && dx > Math.abs(ev.rawY - mSwipeDownY)) {
                    mSwipeDragging = true
                    // The children saw the down event, so they are told the gesture is taken.
                    val cancel = MotionEvent.obtain(ev)
                    cancel.action = MotionEvent.ACTION_CANCEL
                    super.dispatchTouchEvent(cancel)
                    cancel.recycle()
                }
                if (mSwipeDragging) return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mSwipeDragging) {
                    mSwipeDragging = false
                    mSwipeFromEdge = false
                    if (ev.actionMasked == MotionEvent.ACTION_UP
                            && ev.rawX - mSwipeDownX > window.decorView.width / 3f) {
                        finish()
                    }
                    return true
                }
                mSwipeFromEdge = false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private companion object {
        //左边缘可触发滑动返回的宽度（dp）
        const val EDGE_DP = 24
    }
}

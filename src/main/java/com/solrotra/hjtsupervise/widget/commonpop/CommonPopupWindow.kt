package com.solrotra.hjtsupervise.widget.commonpop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.annotation.StyleRes
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Drop-down PopupWindow made through its Builder: the content view, size, animation and whether
 * a touch outside closes it. It takes focus, so the back key closes it too.
 */
class CommonPopupWindow private constructor(view: View, width: Int, height: Int) :
    PopupWindow(view, width, height, true) {

    class Builder(context: Context?) {
        private var mView: View? = null
        private var mWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        private var mHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        private var mAnimationStyle = 0
        private var mOutsideTouchable = false

        fun setView(view: View): Builder {
            mView = view
            return this
        }

        fun setAnimationStyle(@StyleRes animationStyle: Int): Builder {
            mAnimationStyle = animationStyle
            return this
        }

        fun setWidthAndHeight(width: Int, height: Int): Builder {
            mWidth = width
            mHeight = height
            return this
        }

        fun setOutsideTouchable(touchable: Boolean): Builder {
            mOutsideTouchable = touchable
            return this
        }

        fun create(): CommonPopupWindow {
            val popupWindow = CommonPopupWindow(mView!!, mWidth, mHeight)
            if (mAnimationStyle != 0) {
                popupWindow.animationStyle = mAnimationStyle
            }
            popupWindow.isOutsideTouchable = mOutsideTouchable
            // A background lets an outside touch and the back key reach the popup.
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return popupWindow
        }
    }
}

package com.solrotra.hjtsupervise.widget

import android.content.Context
import android.widget.PopupWindow

/**
 * PopupWindow for bottom menus such as BaseSelectImgActivity's camera/gallery sheet; the caller
 * sets its size, content, background and touch behaviour.
 */
class SuperPopupWindow(context: Context) : PopupWindow(context)

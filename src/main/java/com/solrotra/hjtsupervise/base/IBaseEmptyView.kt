/*
 * Lets an implementer show a status placeholder inside a container. The implementer supplies the
 * EmptyPromptView, and showEmptyView sets its text and image from a status type and then makes it
 * visible.
 */
package com.solrotra.hjtsupervise.base

import android.view.View
import android.view.ViewGroup
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.util.ViewStatusEnum
import com.solrotra.hjtsupervise.widget.EmptyPromptView

interface IBaseEmptyView {

    fun getEmptyView(view: ViewGroup): EmptyPromptView?

    fun showEmptyView(view: ViewGroup, type: Int = Constants.NET_NO_DATA, msg: String = "") {
        val emptyView = getEmptyView(view)
        // The type maps to a default message and image. With no arguments, Constants.NET_NO_DATA
        // decides both.
        val viewStatusEnum = ViewStatusEnum.VIEW_STATUS.getViewStatus(type)
        // A non-empty caller message replaces only the text. The image always comes from the type.
        if (StringUtil.isEmpty(msg)) {
            emptyView?.let {
                it.setPromptText(viewStatusEnum.msg)
            }
        } else {
            emptyView?.let {
                it.setPromptText(msg)
            }
        }
        emptyView?.setEmptyImage(viewStatusEnum.resId)
        emptyView?.setVisibility(View.VISIBLE)
    }

    /**
     * The default does nothing. MyBaseActivity overrides it to hide its placeholder.
     */
    fun dismissEmptyView() {

    }
}

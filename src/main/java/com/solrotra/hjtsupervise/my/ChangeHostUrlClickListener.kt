/*
 * Click listener that opens ChangeHostUrlActivity through the given MyFragment, whichever view was
 * clicked.
 */
package com.solrotra.hjtsupervise.my

import android.view.View

import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.ChangeHostUrlActivity

internal class ChangeHostUrlClickListener(private val fragment: MyFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.toActivity(ChangeHostUrlActivity::class.java)
    }
}

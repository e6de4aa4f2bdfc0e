/*
 * Opens ChangeHostUrlActivity from the given SettingActivity whenever the attached view is
 * clicked, ignoring which view it was.
 */
package com.solrotra.hjtsupervise.my.setting

import android.view.View

import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.ChangeHostUrlActivity

internal class ChangeHostUrlClickListener(private val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(it: View?) {
        activity.toActivity(ChangeHostUrlActivity::class.java)
    }
}

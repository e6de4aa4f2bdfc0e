/*
 * Screen that only shows the activity_welcome layout and sets up nothing in onInitView.
 */
package com.solrotra.hjtsupervise.guide

import android.os.Bundle
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity

class WelcomeActivity : MyBaseActivity() {
    override fun setLayoutId() = R.layout.activity_welcome

    override fun onInitView(savedInstanceState: Bundle?) {

    }
}

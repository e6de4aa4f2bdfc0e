/*
 * Shows the introduction web page by reusing WebWiewActivity with its own layout. Swipe-back is
 * disabled, and the status bar is transparent, with its space given to viewBeforeTitle and light
 * status-bar text.
 */
package com.solrotra.hjtsupervise.my.setting

import android.os.Bundle
import android.view.View
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.WebWiewActivity
import com.gyf.barlibrary.ImmersionBar

/**
 * 云薪宝介绍
 */
class IntroduceActivity : WebWiewActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_h5_introduce
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        // Parent setup runs first; swipe-back is turned off afterwards.
        super.onInitView(savedInstanceState)
        setSwipeBackEnable(false)
    }

    override fun onCreateImmersionBar(immersionBar: ImmersionBar) {
        immersionBar.statusBarView(findViewById<View>(R.id.viewBeforeTitle)).transparentStatusBar().statusBarDarkFont(false).init()
    }

    override fun isStatusBarTransparent(): Boolean {
        return true
    }
}

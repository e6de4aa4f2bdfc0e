/*
 * Launch screen that counts down and then opens the main screen if LoginUtil.isLogin is true, or
 * the login screen otherwise. onInitView returns early when the activity was only brought to the
 * front. Otherwise it wires the skip button, moves that button down under force dark, sets the
 * status bar and starts the shared RxTimerUtil interval. The skip button and the end of the
 * countdown both lead to jumpActivity, whose isJump flag makes navigation happen once. onDestroy
 * reads the same flag to decide whether to cancel the timer.
 */
package com.solrotra.hjtsupervise.guide

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.FrameLayout
import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.my.login.LoginActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.RxTimerUtil
import kotlinx.android.synthetic.main.activity_guide.*
import java.util.Calendar

class GuideActivity : MyBaseActivity() {
    private var isFirstLaunch: Boolean = false
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onInitView(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        // When the task is already running and this activity is brought to the front, it closes at
        // once instead of showing the countdown again.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT > 0) {
            // 非第一次启动
            LogUtils.d("GuideActivity", "非初次启动")
            finish()
            return
        } else {
            LogUtils.d("GuideActivity", "初次启动")
        }


        btnBreak.setOnClickListener {
            // The timer is cancelled first so no later tick can call jumpActivity as well.
            RxTimerUtil.cancel()
            jumpActivity()
        }
        //如果开启了force dark模式
        if (Settings.Global.getInt(contentResolver, "force_black", 0) == 1) {
            val params = btnBreak.layoutParams as FrameLayout.LayoutParams
            params.topMargin = 180
            btnBreak.layoutParams = params
        }
        onCreateImmersionBar()
        postDelayed()
    }

    private fun getCalendar(): Calendar {
        return Calendar.getInstance()
    }

    fun onCreateImmersionBar() {
        immersionBar.statusBarDarkFont(false, 0.2f).init()
    }

    override fun setLayoutId() = R.layout.activity_guide

    override fun onDestroy() {
        // Leaving before the countdown ends stops it, so no other screen opens afterwards. After the
        // jump it is already stopped, and the shared timer may belong to another screen.
        if (!isJump) RxTimerUtil.cancel()
        super.onDestroy()
    }

    private val REQUEST_READ_PHONE_STATE = 1

    @SuppressLint("SetTextI18n")
    private fun postDelayed() {
        //倒计时
        //发射总时间（毫秒）间隔时间（毫秒）
        var time = Constants.APP_LAUNCH_TIME
        // Ticks every 1000 ms and the jump fires on the first tick where time drops below zero;
        // with a starting value of 3000 that is the fourth tick (2000, 1000, 0, -1000).
        RxTimerUtil.interval(1000, object : RxTimerUtil.IRxNext {
            override fun doNext(tick: Long) {
                time -= 1000
                if (time < 0) {
                    RxTimerUtil.cancel()
                    jumpActivity()
                }
            }
        })
    }

    //是否已跳转
    private var isJump: Boolean = false

    /**
     * 跳转主页面
     */
    private fun jumpActivity() {
        // Reached from both the skip button and the timer, so the flag keeps navigation and finish
        // to a single run.
        if (!isJump) {
            isJump = true
            //判断是否登录
            if (LoginUtil.isLogin()) {
                //已经登录
                toActivity(MainActivity::class.java)
            } else {
                toActivity(LoginActivity::class.java)
            }
            finish()
        }
    }
}

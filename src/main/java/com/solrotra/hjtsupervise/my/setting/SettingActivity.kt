/*
 * Shows the settings screen: it registers for EventBus events, sets up an immersive toolbar with
 * dark status-bar font, wires the row clicks and shows the logout panel only for a logged-in user.
 * Some rows open other screens directly. The version, edit-password and logout rows share one
 * listener that routes by the clicked view's tag. Cache clearing and logout both go through one
 * confirmation dialog, whose integer type picks the action to run on confirm.
 */
package com.solrotra.hjtsupervise.my.setting

import android.os.Bundle
import android.view.View

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.domain.EventType
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.my.setting.bindmobile.CheckSafeActivity
import com.solrotra.hjtsupervise.util.AppUtil
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.widget.dialog.NormalDialog

import kotlinx.android.synthetic.main.activity_my_setting.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity : MyBaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_my_setting

    override fun onInitView(savedInstanceState: Bundle?) {
        registerEventBus()

        initTitle()
        addListener()
        loadData()
    }

    /**
     * Login state is read only once, from onInitView, so the panel keeps this visibility until the
     * screen is set up again.
     */
    private fun loadData() {
        if (LoginUtil.isLogin()) {
            linerLayoutLogoutPanel.visibility = View.VISIBLE
        } else {
            linerLayoutLogoutPanel.visibility = View.GONE
        }

    }

    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "系统设置"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    private fun addListener() {
        superTextVersion.setOnClickListener(handleEvent)
        superTextEditPass.setOnClickListener(handleEvent)
        superTextCache.setOnClickListener { showNormalDialog("确认要清除缓存吗？", 1) }
        superTextAbout.setOnClickListener { toActivity(AboutActivity::class.java) }
        superTextLogout.setOnClickListener(handleEvent)
        // The change-URL row is hidden and gets no listener, so it cannot be used from this
        // screen.
        superTextChangeUrl.visibility = View.GONE
        superTextBindMobile.setOnClickListener {
            toActivity(CheckSafeActivity::class.java)
        }
    }

    /**
     * A tag that matches none of the three handled types, or a missing tag, falls to the toast
     * saying the function is not available.
     */
    private val handleEvent = View.OnClickListener {
        when (it.tag) {
            EventType.EVENT_TYPE_1 -> {
                toActivity(AboutActivity::class.java)
            }
            EventType.EVENT_TYPE_2 -> {
                toActivity(EditPassActivity::class.java)
            }
            EventType.EVENT_TYPE_4 -> {
                showNormalDialog("确定退出登录？", 2)
            }
            else -> {
                toast(resources.getString(R.string.function_no_create))
            }
        }
    }

    /**
     * On confirm, type 1 clears the cache and type 2 logs out and closes this screen; any other
     * value only dismisses the dialog.
     */
    private fun showNormalDialog(msg: String, type: Int) {
        NormalDialog.Builder(this)
            .setMessage(msg)
            .setNegativeButton("取消") { dialog, which ->
                dialog?.dismiss()
            }
            .setPositiveButton("确定") { dialog, which ->
                when (type) {
                    1 -> {
                        AppUtil.clearAllCache(this)
                        toast("清空成功")
                    }
                    2 -> {
                        LoginUtil.loginOut()
                        toast("注销成功")
                        finish()
                    }
                }
                dialog?.dismiss()

            }.create().show()
    }

    /**
     * Because the subscription is sticky, a MessageEvent posted before registration is still
     * delivered on the main thread; both branches currently do nothing with it.
     */
    @Subscribe(priority = 100, sticky = true, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.BIND_MOBILE_CHANGE -> {
            }
            else -> {
            }
        }
    }
}

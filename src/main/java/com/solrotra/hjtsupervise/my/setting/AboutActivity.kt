/*
 * Shows the about screen: sets up the toolbar and centered title, shows the installed version
 * name, and wires taps on the setting rows. onInitView runs the title setup, then the version
 * text, then the listeners, and finally checks for an update. Update state comes from
 * UpdateUtil.mApkInfo, which is read both at start-up and on each tap. A non-null value with a
 * non-empty url counts as an available update.
 */
package com.solrotra.hjtsupervise.my.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.WebWiewActivity
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.update.UpdateUtil
import com.solrotra.hjtsupervise.util.AppUtil
import com.solrotra.hjtsupervise.util.StringUtil
import kotlinx.android.synthetic.main.activity_my_about.*

/**
 * 关于界面
 */
class AboutActivity : MyBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.activity_my_about
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initUI()
        addListener()
        // The version row shows the new version label only when this condition holds; otherwise it
        // keeps the text from the layout.
        if (UpdateUtil.mApkInfo != null && StringUtil.isNotEmpty(UpdateUtil.mApkInfo!!.url)) {
            superTextVersion.setRightString("有新版本 V ${UpdateUtil.mApkInfo!!.versionName}")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initUI() {
        textVersion.text = "版本号：v${AppUtil.getVersionName(this)}"
    }

    private fun initTitle() {
        // The visible title comes from textCenterTitle, so the toolbar's own title is blanked
        // before the toolbar becomes the action bar.
        toolbar.title = ""
        textCenterTitle.text = "关于云薪宝"
        setSupportActionBar(toolbar)
        immersionBar
            .titleBar(toolbar)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    private fun addListener() {
        superTextVersion.setOnClickListener {
            // This is the same test as in onInitView, but it is re-read at tap time, so update
            // info present then decides between the dialog and the toast.
            if (UpdateUtil.mApkInfo != null && !StringUtil.isEmpty(UpdateUtil.mApkInfo!!.url)) {
                UpdateUtil.showUpdateDialog(this)
            } else {
                toast("当前已是最新版本")
            }
        }

        // Opens the introduction page in IntroduceActivity and passes the page address and title
        // as extras under the keys url and title.
        superTextAbout.setOnClickListener {
            val intent = Intent()
            intent.putExtra("url", "http://h5.example/const-h5-static/yunnan-about-com/about.html")
            intent.putExtra("title", "云薪宝介绍")
            toActivity(IntroduceActivity::class.java, intent)
        }

        // This row is hidden, so the listener below only fires if the row is made visible again.
        superTextAboutUser.visibility = View.GONE
        superTextAboutUser.setOnClickListener {
            val intent = Intent()
            intent.putExtra("url", "http://h5.example/const-h5-static/yunnan/mobile-agreement.html")
            intent.putExtra("title", "云薪宝用户协议")
            toActivity(WebWiewActivity::class.java, intent)
        }
    }
}

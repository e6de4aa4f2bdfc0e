package com.solrotra.hjtsupervise.my.setting.bindmobile

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.widget.TimeButton
import kotlinx.android.synthetic.main.activity_check_safe.*

class CheckSafeActivity : MyBaseActivity() {


    override fun setLayoutId(): Int {
        return R.layout.activity_check_safe
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        setView()
        // Listeners are attached after the title and view setup, and the button's enabled state
        // changes only once the code field is edited.
        initCheckMobileView()
    }

    /**
     * 原手机号码验证相关操作
     */
    private fun initCheckMobileView() {
        // 验证码点击事件
        butonValidateCode.setOnItemClickListener(object : TimeButton.OnTimeClickListener {
            override fun onClick() {
                sendSms()
            }
        })
        // 原手机号码验证
        btnNextMobile.setOnClickListener {
            mobileSafeCheck()
        }
        // 验证码输入框添加监听
        editTextValidateCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The button is enabled at 6 or more characters, unlike BindMobileActivity which
                // needs exactly 6. A null or shorter input disables it.
                if (s != null && s.length >= 6) {
                    enableBtnMobile(true)
                } else {
                    enableBtnMobile(false)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun sendSms() {
        showLoadingDialog()
        // No phone is sent: the code goes to the phone bound to the signed-in account.
        NetWorkUtil.create().sendSms(null).call({
            dismissLoadingDialog()
            toast("发送验证码成功")
        }, {
            dismissLoadingDialog()
            toast(it.message)
            butonValidateCode.stopThread()
        })
    }

    private fun mobileSafeCheck() {
        showLoadingDialog()
        val code = editTextValidateCode.text.toString().trim()
        NetWorkUtil.create().mobileSafeCheck(null, code).call({
            dismissLoadingDialog()
            toBindMobileActivity(Intent().apply {
                putExtra("type", 0)
                putExtra("token", it.data)
            })
        }, {
            dismissLoadingDialog()
            toast(it.message)
        })
    }

    /**
     * 设置按钮是否可用及颜色
     * @param isEnable Boolean
     */
    private fun enableBtnMobile(isEnable: Boolean) {
        // A disabled button gets grey text and an enabled one gets white. This matches the button
        // styling in BindMobileActivity.
        btnNextMobile.isEnabled = isEnable
        if (isEnable) {
            btnNextMobile.setTextColor(resources.getColor(R.color.white))
        } else {
            btnNextMobile.setTextColor(resources.getColor(R.color.color_B9B9B9))
        }
    }

    private fun toBindMobileActivity(intent: Intent) {
        toActivity(BindMobileActivity::class.java, intent)
        // This screen is finished after launching the bind screen, so pressing back there does not
        // return to this check.
        finish()
    }

    @SuppressLint("SetTextI18n")
    private fun setView() {

    }

    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "手机号码已绑定"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar)
            .statusBarDarkFont(true, 0.2f)  // 状态栏字体设为深色，不支持时给状态栏加透明度
            .init()   //必须调用方可应用以上所配置的参数

    }
}

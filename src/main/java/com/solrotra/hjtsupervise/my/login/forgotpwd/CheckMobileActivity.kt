/*
 * Runs the first step of password recovery: the user enters a mobile number and an SMS code, and
 * the server checks both. A mobile number passed in as "loginName" fills the field at startup.
 * Edits to either field re-evaluate whether the next button is enabled. The countdown button asks
 * the server to send the SMS. A successful check forwards the returned data as "statusKey" to
 * ForgotPwdActivity and closes this screen.
 */
package com.solrotra.hjtsupervise.my.login.forgotpwd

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
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.TimeButton
import kotlinx.android.synthetic.main.activity_check_mobile.*

class CheckMobileActivity : MyBaseActivity() {
    override fun setLayoutId(): Int = R.layout.activity_check_mobile

    // The prefill in getIntentdata runs before the text watchers are attached, so it does not call
    // verifyParams and the next button keeps its state from the layout.
    override fun onInitView(savedInstanceState: Bundle?) {
        getIntentdata()
        initTitle()
        initCheckMobileView()
    }

    private fun getIntentdata() {
        // The name is copied into the field only if StringUtil accepts it as a phone number, so a
        // plain account name leaves the field empty.
        if (intent.hasExtra("loginName")) {
            val loginName = intent.getStringExtra("loginName").trim()
            if (StringUtil.isNotEmpty(loginName) && StringUtil.isPhone(loginName)) {
                editTextMobile.setText(loginName)
            }
        }
    }

    private fun initCheckMobileView() {
        butonValidateCode.setOnItemClickListener(object : TimeButton.OnTimeClickListener {
            override fun onClick() {
                sendSms()
            }
        })

        btnNextMobile.setOnClickListener {
            mobileSafeCheck()
        }

        editTextValidateCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                verifyParams()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        editTextMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                verifyParams()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    // The button is enabled only if the trimmed mobile is exactly 11 characters and the trimmed
    // code has at least 6. For example, an 11-digit number with a 5-digit code disables it, and a
    // 12-digit number disables it whatever the code.
    private fun verifyParams() {
        val mobile = editTextMobile.text.toString().trim()
        val code = editTextValidateCode.text.toString().trim()
        if (StringUtil.isNotEmpty(mobile) && mobile.length == 11) {
            if (StringUtil.isNotEmpty(code) && code.length >= 6) {
                enableBtnMobile(true)
            } else {
                enableBtnMobile(false)
            }
        } else {
            enableBtnMobile(false)
        }
    }

    // Numbers shorter than 11 characters are rejected, but longer ones are sent. stopThread is
    // called both here and when the request fails.
    private fun sendSms() {
        val mobile = editTextMobile.text.toString().trim()
        if (StringUtil.isEmpty(mobile) || mobile.length < 11) {
            butonValidateCode.stopThread()
            toast("请输入正确的手机号码")
            return
        }

        showLoadingDialog()
        NetWorkUtil.create().sendSms(mobile).call(
                {
                    dismissLoadingDialog()
                    toast("发送验证码成功")
                },
                {
                    dismissLoadingDialog()
                    toast(it.message)
                    butonValidateCode.stopThread()
                })
    }

    // The mobile is trimmed but the code is sent exactly as typed.
    private fun mobileSafeCheck() {
        showLoadingDialog()
        val mobile = editTextMobile.text.toString().trim()
        val code = editTextValidateCode.text.toString()
        NetWorkUtil.create().mobileSafeCheck(mobile, code).call(
                {
                    dismissLoadingDialog()
                    toast("校验成功，请重新绑定手机号")

                    // it.data is passed on unchanged as "statusKey", with "type" set to 0, for
                    // ForgotPwdActivity to read.
                    val statusKey = it.data
                    val intent = Intent().apply {
                        putExtra("statusKey", statusKey)
                        putExtra("type", 0)
                    }
                    toForgotPwdActivity(intent)
                },
                {
                    dismissLoadingDialog()
                    toast(it.message)
                })
    }

    private fun enableBtnMobile(isEnable: Boolean) {
        btnNextMobile.isEnabled = isEnable
        if (isEnable) {
            btnNextMobile.setTextColor(resources.getColor(R.color.white))
        } else {
            btnNextMobile.setTextColor(resources.getColor(R.color.color_B9B9B9))
        }
    }

    // finish() removes this screen, so pressing back from ForgotPwdActivity does not return to the
    // mobile check.
    private fun toForgotPwdActivity(intent: Intent) {
        toActivity(ForgotPwdActivity::class.java, intent)
        finish()
    }

    private fun initTitle() {
        // The toolbar title is blanked so that only textCenterTitle shows the heading.
        toolbar.title = ""
        textCenterTitle.text = "校验手机号"
        setSupportActionBar(toolbar)
        immersionBar
                .titleBar(toolbar)
                .statusBarDarkFont(true, 0.2f)
                .init()
    }
}

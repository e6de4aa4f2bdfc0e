/*
 * Registers a new account from a phone number, an SMS code and a password. The three text watchers
 * and the agreement toggle all run verifyParams. It enables the submit button only when all three
 * trimmed fields are non-empty and mAgreeStatus is true, and it shows the clear icon while a
 * password exists. The SMS request runs after a mobile length check. Register checks the password
 * length, sends an uppercase MD5 hex of it, and closes the screen on success.
 */
package com.solrotra.hjtsupervise.my.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.TimeButton
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : MyBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun enabledImmersionBar(): Boolean {
        return false
    }

    // verifyParams is not run here, so until the first edit or agreement tap the submit button
    // keeps the state set in the layout.
    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initClick()
    }

    private fun initClick() {
        //获取验证码
        butonValidateCode.setOnItemClickListener(object : TimeButton.OnTimeClickListener {
            override fun onClick() {
                val bindMobile = editTextMobile.text.toString().trim()
                // Only a minimum length is enforced: "1380013" (7 chars) is rejected, while any
                // string of 11 or more characters passes. The rejected tap calls stopThread, as
                // the sendSms error path does.
                if (StringUtil.isEmpty(bindMobile) || bindMobile.length < 11) {
                    butonValidateCode.stopThread()
                    toast("请输入正确的手机号码")
                    return
                }

                sendSms()
            }

        })
        //注册
        btnNextMobile.setOnClickListener { register() }
        //密码是否显示密码
        checkBoxEye.setOnClickListener {
            // The click has already toggled isChecked, so a checked box shows the password as
            // plain text.
            if (checkBoxEye.isChecked) {
                editTextPasswd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                editTextPasswd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        //一键清除密码
        imgClear.setOnClickListener {
            editTextPasswd.setText("")
        }
        //是否同意协议
        imgAgree.setOnClickListener {
            // The flag flips before verifyParams runs, so the button state reflects the new
            // agreement choice.
            mAgreeStatus = !mAgreeStatus
            if (mAgreeStatus) {
                imgAgree.setImageResource(R.mipmap.gjt_ico_yz_check)
            } else {
                imgAgree.setImageResource(R.mipmap.gjt_ico_yz_uncheck)
            }
            verifyParams()
        }
        //文本框监听事件
        addTextChangedListener()
    }

    // All three watchers do the same thing, re-validating after every change to any field.
    private fun addTextChangedListener() {
        editTextMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                verifyParams()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        editTextValidateCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                verifyParams()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        editTextPasswd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                verifyParams()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    // Shared by the agreement toggle and verifyParams; it starts as true, so agreement counts as
    // given until the user taps to withdraw it.
    var mAgreeStatus = true

    // Values are trimmed first, so a field holding only spaces becomes "" before the emptiness
    // checks.
    private fun verifyParams() {
        val bindMobile = editTextMobile.text.toString().trim()
        val bindCode = editTextValidateCode.text.toString().trim()
        val bindPWD = editTextPasswd.text.toString().trim()

        if (StringUtil.isEmpty(bindMobile) ||
            StringUtil.isEmpty(bindCode) ||
            StringUtil.isEmpty(bindPWD) ||
            !mAgreeStatus
        ) {
            enableBtnMobile(false)
        } else {
            enableBtnMobile(true)
        }

        // The clear icon follows only the trimmed password, independent of the other fields and
        // the agreement flag.
        if (StringUtil.isEmpty(bindPWD)) {
            imgClear.visibility = View.GONE
        } else {
            imgClear.visibility = View.VISIBLE
        }
    }

    // The loading dialog is dismissed on both the success and error callbacks; only the error path
    // also stops the TimeButton.
    private fun sendSms(){
        showLoadingDialog()
        val bindMobile = editTextMobile.text.toString().trim()
        NetWorkUtil.create().sendSms(bindMobile)
            .call({
                dismissLoadingDialog()
                toast("发送验证码成功")
            }, {
                dismissLoadingDialog()
                toast(it.message)
                butonValidateCode.stopThread()
            })
    }

    private fun register() {
        val bindMobile = editTextMobile.text.toString().trim()
        val bindCode = editTextValidateCode.text.toString().trim()
        val bindPWD = editTextPasswd.text.toString().trim()

        // Length is measured after trimming: 7 characters or 17 characters are rejected, 8 to 16
        // pass if checkPWD also accepts. The code field is not checked here; only the button
        // enable rule requires it.
        if (!StringUtil.checkPWD(bindPWD) || bindPWD.length < 8 || bindPWD.length > 16) {
            toast("请输入8~16位密码，含数字和英文")
            return
        }
        showLoadingDialog()
        val paramsMap = HashMap<String, String>()
        paramsMap["phone"] = bindMobile
        paramsMap["code"] = bindCode
        // The password is sent as the uppercased hex of its MD5, never as the typed text.
        paramsMap["password"] = StringUtil.md5ToHex(bindPWD).toUpperCase()
        NetWorkUtil.create().register(paramsMap)
            .call({
                dismissLoadingDialog()
                toast("注册成功")
                // The screen closes only on success; on failure it stays open with the fields
                // intact for a retry.
                finish()
            }, {
                dismissLoadingDialog()
                toast(it.message)
            })
    }

    // Enabled shows white text, disabled shows gray.
    private fun enableBtnMobile(isEnable: Boolean) {
        btnNextMobile.isEnabled = isEnable
        if (isEnable) {
            btnNextMobile.setTextColor(resources.getColor(R.color.white))
        } else {
            btnNextMobile.setTextColor(resources.getColor(R.color.color_B9B9B9))
        }
    }

    private fun initTitle() {
        // The toolbar title is blanked so only textCenterTitle's text appears once the toolbar
        // becomes the action bar.
        toolbar.title = ""
        textCenterTitle.text = "注册"
        setSupportActionBar(toolbar)
        // The toolbar is used as the title bar, with dark status bar font.
        immersionBar
            .titleBar(toolbar)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }
}

/*
 * Lets the user reset a forgotten password. The user asks for an SMS code for a phone number,
 * enters the code and the new password twice, then submits. onInitView sets up the toolbar and
 * then wires every listener, and text watchers on the four fields keep the submit button enabled
 * only while none of them is blank. On submit, the password rules are checked locally, then the
 * phone number, hashed password and code are sent through call; on success an EventBus event is
 * posted and the screen closes. A loading dialog is shown before each network request and
 * dismissed in both its success and failure callbacks.
 */
package com.solrotra.hjtsupervise.my.login.forgotpwd

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.TimeButton

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_forgot_pwd.*

import org.greenrobot.eventbus.EventBus

class ForgotPwdActivity : MyBaseActivity(){

    /**
     * Request parameters for resetPassword. The map is created in initClick before the submit
     * listener exists, so the listener never sees it uninitialized, and the same map is reused on
     * each submit with its three keys put again.
     */
    private lateinit var mParamsMap : HashMap<String, String>

    override fun setLayoutId() = R.layout.activity_forgot_pwd
    override fun enabledImmersionBar()=false

    /**
     * initTitle runs first because initClick and its watchers reach views and state that only need
     * the layout, while the toolbar must be set as the action bar before the immersion bar is
     * bound to it.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initClick()
    }

    private fun getIntentdata() {
        if (intent.hasExtra("loginName")) {
            var loginName: String = intent.getStringExtra("loginName").trim()
            if (StringUtil.isNotEmpty(loginName) && StringUtil.isPhone(loginName)) {
                editTextMobile.setText(loginName)
            }
        }
    }

    // 按钮响应
    private fun initClick() {
        mParamsMap = HashMap<String, String>()
        addTextChangedListener()

        // A press of the code button sends the SMS request; sendSms itself calls stopThread on
        // this button when the number is rejected or the request fails.
        butonValidateCode.setOnItemClickListener(object : TimeButton.OnTimeClickListener{
            override fun onClick() {
                sendSms()
            }
        })

        checkBoxNewPassEye.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Checked means readable: HideReturnsTransformationMethod shows the typed
                // characters, PasswordTransformationMethod masks them again; the confirm field
                // below follows the same rule with its own checkbox.
                if (checkBoxNewPassEye.isChecked()) {
                    editTextNewPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    editTextNewPass.transformationMethod = PasswordTransformationMethod.getInstance()
                }
            }
        })

        checkBoxConfirmPassEye.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (checkBoxConfirmPassEye.isChecked()) {
                    editTextConfirmNewPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    editTextConfirmNewPass.transformationMethod = PasswordTransformationMethod.getInstance()
                }
            }
        })

        textSubmit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var  mobile: String = editTextMobile.text.toString().trim()
                var validateCode: String = editTextValidateCode.text.toString().trim()
                var newPassStr: String = editTextNewPass.text.toString().trim()
                var confirmNewPass: String = editTextConfirmNewPass.text.toString().trim()

                // A password is rejected when StringUtil.checkPWD fails or it is shorter than 8
                // characters, so a 7-character entry stops here before the two entries are
                // compared.
                if (!StringUtil.checkPWD(newPassStr)||newPassStr.length<8) {
                    toast("请输入8~16位密码，含数字和字母")
                    return
                }

                // 两次验证密码不一致
                if (newPassStr !=  confirmNewPass ) {
                    toast("两次输入的密码不一致")
                    return
                }

                // 网络请求
                showLoadingDialog()
                mParamsMap.put("loginName", mobile)
                // The new password is never sent as typed: only the StringUtil.md5ToHex result,
                // upper-cased, goes into the request.
                mParamsMap.put("password", StringUtil.md5ToHex(newPassStr).toUpperCase())
                mParamsMap.put("verifyCode", validateCode)

                // The first lambda handles success and the second handles failure; each dismisses
                // the loading dialog before showing its toast.
                call(NetWorkUtil.create().resetPassword(mParamsMap),
                    {
                        dismissLoadingDialog()
                        toast("重置密码成功")

                        // 通知重置密码成功
                        EventBus.getDefault().post(MessageEvent(EventCode.FACE_RESET_PWD_SUCCESS,"",""))

                        // finish runs after the event is posted, so the screen closes only on a
                        // successful reset.
                        finish()
                    },{
                        dismissLoadingDialog()
                        toast(it.message)
                    }
                )

            }
        })

    }

    /**
     * All four fields get the same watcher. Only afterTextChanged acts, re-running validate so the
     * submit button follows each edit.
     */
    private fun addTextChangedListener() {
        editTextMobile.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        editTextValidateCode.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        editTextNewPass.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        editTextConfirmNewPass.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun sendSms() {
        var mobile: String = editTextMobile.text.toString().trim()
        // Only emptiness and a minimum of 11 characters are checked here, so a 10-digit entry is
        // rejected without a request while a longer one is sent as is.
        if (StringUtil.isEmpty(mobile) || mobile.length < 11) {
            butonValidateCode.stopThread()
            toast("请输入正确的手机号码")
            return
        }

        showLoadingDialog()
        call(NetWorkUtil.create().sendSms(mobile),
            {
                dismissLoadingDialog()

                toast("发送验证码成功")
            }, {
                dismissLoadingDialog()

                toast(it.message)
                // stopThread runs only on failure; on success the button is left as it is.
                butonValidateCode.stopThread()
            }
        )
    }



    // toolbar
    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "重置密码"
        setSupportActionBar(toolbar)

        // 沉浸式处理
        immersionBar.titleBar(toolbar).statusBarDarkFont(true,0.2f).init()
    }

    // 输入校验
    private fun validate() {
        val mobile: String = editTextMobile.text.toString().trim()
        val code: String = editTextValidateCode.text.toString().trim()
        val pwd: String = editTextNewPass.text.toString().trim()
        val confirmPwd: String = editTextConfirmNewPass.text.toString().trim()

        // Trimmed values are tested, so a field holding only spaces counts as empty and keeps
        // submit disabled. validate runs only from the text watchers, so before the first edit the
        // button keeps the state set in the layout.
        if (StringUtil.isEmpty(mobile) || StringUtil.isEmpty(code) || StringUtil.isEmpty(pwd) || StringUtil.isEmpty(confirmPwd)  ) { // 任一输入为空
            enableBtnMobile(false)
        } else {
            enableBtnMobile(true)
        }
    }

    // 更新button状态
    private fun enableBtnMobile(isEnable: Boolean) {
        // Besides toggling isEnabled, the text colour marks the state: white when enabled,
        // color_B9B9B9 when disabled.
        textSubmit.isEnabled = isEnable
        if (isEnable) {
            textSubmit.setTextColor(resources.getColor(R.color.white))
        } else {
            textSubmit.setTextColor(resources.getColor(R.color.color_B9B9B9))
        }
    }

}

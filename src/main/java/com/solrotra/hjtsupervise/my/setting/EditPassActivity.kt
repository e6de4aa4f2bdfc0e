/*
 * Lets the user change the password. All three fields are watched so that submit is enabled only
 * while their lengths are in range. Eye checkboxes toggle plain display of the new and confirm
 * fields. Submit applies stricter checks, then sends MD5 hex digests of the old and new passwords
 * in uppercase. On success it sets result 1001 and finishes. When started with isFirst true, the
 * toolbar gets no back icon and the back key is swallowed, so the user cannot leave the screen
 * that way.
 */
package com.solrotra.hjtsupervise.my.setting

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.android.framework.extension.toast
import kotlinx.android.synthetic.main.activity_editpass.*

/**
 * 修改密码
 */
class EditPassActivity : MyBaseActivity() {

    // Set from the isFirst intent extra in initTitle and read by onKeyDown; it defaults to false
    // when the extra is missing.
    private var mIsFirst: Boolean = false

    override fun setLayoutId(): Int {
        return R.layout.activity_editpass
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        addListener()
    }

    private fun addListener() {
        // Each of the three watchers reruns validate after every edit, so the submit button tracks
        // all fields, not just the one being typed in.
        editTextOldPass.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                textSubmit.isEnabled = validate()

            }
        })

        editTextNewPass.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                textSubmit.isEnabled = validate()
            }
        })

        editTextConfirmNewPass.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                textSubmit.isEnabled = validate()

            }
        })

        checkBoxNewPassEye.setOnClickListener {
            if (checkBoxNewPassEye.isChecked) {
                // When checked, the text is shown plainly; when unchecked, it is masked again. The
                // old password field has no such toggle.
                editTextNewPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                editTextNewPass.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }

        checkBoxConfirmPassEye.setOnClickListener {
            if (checkBoxConfirmPassEye.isChecked) {
                editTextConfirmNewPass.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                editTextConfirmNewPass.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }

        textSubmit.setOnClickListener {
            // Values are trimmed, so leading or trailing spaces never become part of a password.
            val oldPass = editTextOldPass.text.toString().trim()
            val newPass = editTextNewPass.text.toString().trim()
            val confirmNewPass = editTextConfirmNewPass.text.toString().trim()
            // The new password must be 8 to 16 characters and pass StringUtil.checkPWD. For
            // example, a 17-character entry still enables the button but is stopped here with the
            // toast.
            if (!StringUtil.checkPWD(newPass) || newPass.length < 8 || newPass.length > 16) {
                toast("请输入8~16位新密码，含数字和英文")
                return@setOnClickListener
            }
            if (newPass != confirmNewPass) {
                toast("两次输入的密码不一致")
                return@setOnClickListener
            }
            // The loading dialog is shown before the request, and both the success and failure
            // callbacks dismiss it.
            showLoadingDialog()
            // Only hashed values leave the device: each password is passed through md5ToHex and
            // uppercased. The old password is checked only for its 6 to 18 length in validate.
            call(NetWorkUtil.create().modifyPassword(hashMapOf("newPassword" to StringUtil.md5ToHex(newPass).toUpperCase(), "oldPassword" to StringUtil.md5ToHex(oldPass).toUpperCase())), {
                dismissLoadingDialog()
                toast("修改密码成功")
                // Result code 1001 lets the caller tell a successful change apart from backing
                // out.
                setResult(1001)
                finish()
            }, {
                dismissLoadingDialog()
                // On failure, the failure's message is shown and the screen stays open for another
                // try.
                toast(it.message)
            })
        }
    }

    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "修改密码"
        // This must be read before the navigation-icon decision below.
        mIsFirst = intent.getBooleanExtra("isFirst", false)
        if (!mIsFirst) {
            toolbar.setNavigationIcon(R.mipmap.icon_freeback_white)
            setSupportActionBar(toolbar)
        }
        immersionBar
            .titleBar(toolbar)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    private fun validate(): Boolean {
        val oldPass = editTextOldPass.text.toString().trim()
        val newPass = editTextNewPass.text.toString().trim()
        val confirmNewPass = editTextConfirmNewPass.text.toString().trim()
        // For example, old 5, new 8 and confirm 8 characters gives false, while 6, 8 and 8 gives
        // true. Matching new and confirm values is checked only on submit.
        return oldPass.length in 6..18 && newPass.length in 8..18 && confirmNewPass.length in 8..18
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key in the first-time flow so the activity stays open;
        // all other keys, and every key otherwise, go to the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK && mIsFirst) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

}

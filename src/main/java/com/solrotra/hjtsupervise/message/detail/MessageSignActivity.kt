/*
 * This screen lets the user enter a handling opinion for the message given by eaf_id and submit
 * it. onInitView first sets up the toolbar with a disabled confirm button. It then reads the
 * intent extras, which can prefill an earlier sign-off and re-enable the button, and finally wires
 * up the text watcher and the click handler. If the request succeeds, the screen sets a result,
 * closes and posts a MessageEvent on EventBus.
 */
package com.solrotra.hjtsupervise.message.detail

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.StringUtil

import kotlinx.android.synthetic.main.activity_message_sign.*

import org.greenrobot.eventbus.EventBus

class MessageSignActivity : MyBaseActivity() {
    /**
     * Holds the message id from the intent. It is sent in the request and also carried by the
     * success event.
     */
    var eaf_id: String = ""
    override fun setLayoutId(): Int = R.layout.activity_message_sign

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        getIntentData()
        initClick()
    }

    private fun getIntentData() {
        // The launching intent must carry an "eaf_id" extra, because a missing one gives null,
        // which cannot be stored in this non-null String.
        eaf_id = intent.getStringExtra("eaf_id")
        var signDetail = ""
        var signName = ""
            var signTime =""
        // Only the signDetail key is checked, so signName and signTime are read only when
        // signDetail is present.
        if (intent.hasExtra("signDetail")) {
             signDetail = intent.getStringExtra("signDetail")
             signName = intent.getStringExtra("signName")
            signTime = intent.getStringExtra("signTime")
        }
        // A non-empty earlier detail switches the screen to re-confirm mode. The button is enabled
        // at once and the name and time rows stay visible. Otherwise those rows are hidden.
        if (StringUtil.isNotEmpty(signDetail)) {
            textRight.text = "再次确认"
            textRight.isEnabled = true
            textRight.setTextColor(resources.getColor(R.color.color_009BFF))
            editSign.setText(signDetail)
            superTextSignName.setRightString(signName)
            superTextSignTime.setRightString(signTime)
        } else {
            textRight.text = "确认"
            superTextSignName.visibility = View.GONE
            superTextSignTime.visibility = View.GONE
        }
    }

    private fun initClick() {
        editSign.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val signDetail = editSign.text.toString().trim()
                // Text that is only whitespace trims to empty and disables the button. The button
                // colour then follows its enabled state.
                textRight.isEnabled = StringUtil.isNotEmpty(signDetail)
                if (textRight.isEnabled) {
                    textRight.setTextColor(resources.getColor(R.color.color_009BFF))
                } else {
                    textRight.setTextColor(resources.getColor(R.color.color_B8E3FF))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        textRight.setOnClickListener {
            sign()
        }
    }

    private fun sign() {
        val cwr_opinion = editSign.text.toString().trim()
        // The input is checked again when the button is tapped, and a blank opinion only shows a
        // toast.
        if (StringUtil.isEmpty(cwr_opinion)) {
            toast("请输入处理意见")
        } else {
            showLoadingDialog()
            val params = HashMap<String, String>()
            params["eaf_id"] = eaf_id
            params["cwr_opinion"] = cwr_opinion
            // The request sends eaf_id and cwr_opinion. The loading dialog is dismissed in both
            // callbacks, so it never stays on screen after a reply.
            call(
                    NetWorkUtil.create().updateMessageDeal(params),
                    onSuccess = {
                        dismissLoadingDialog()
                        setResult(Constants.Cont.ACTIVITY_RESULT)
                        finish()
                        toast("签收成功")
                        EventBus.getDefault().post(
                                MessageEvent(
                                        EventCode.MESSAGE_SIGN_SUCCESS,
                                        "是否有未读消息",
                                    eaf_id
                                )
                        )
                    },
                    onError = {
                        toast(it.message)
                        dismissLoadingDialog()
                    }
            )
        }
    }

    /**
     * This runs first in onInitView, so getIntentData and the text watcher can later override the
     * disabled state and pale colour set here.
     */
    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "签收处理"
        textRight.text = "确认"
        textRight.setTextColor(resources.getColor(R.color.color_B8E3FF))
        textRight.visibility = View.VISIBLE
        textRight.isEnabled = false
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }
}

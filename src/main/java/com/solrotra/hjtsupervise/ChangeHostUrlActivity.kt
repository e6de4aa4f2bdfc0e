/*
 * Lets the user view and change the API host and web host. On open, both edit fields are filled
 * from Constants. Choosing a radio button fills both fields from that button's label. The save
 * button copies the trimmed field text into Constants, hands it to NetUtil to save, and closes the
 * screen.
 */
package com.solrotra.hjtsupervise

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.NetUtil
import com.solrotra.hjtsupervise.util.StringUtil

/**
 * 切换host用
 */

class ChangeHostUrlActivity : MyBaseActivity() {
    /**
     * Holds the host shown in the first field; it is set on open and again whenever a radio button
     * is picked.
     */
    var host: String = ""
    override fun setLayoutId(): Int {
        return R.layout.activity_change_host_url
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        // Falls back to Constants.BASE_HOST when StringUtil.isEmpty reports
        // Constants.Cont.BASE_HOST_NEW as empty.
        host = if (StringUtil.isEmpty(Constants.Cont.BASE_HOST_NEW)) {
            Constants.BASE_HOST
        } else {
            Constants.Cont.BASE_HOST_NEW
        }
        findViewById<EditText>(R.id.edit).setText(host)

        findViewById<EditText>(R.id.editWebHost).setText(Constants.Cont.webHost)

        findViewById<Button>(R.id.btnHost).setOnClickListener {
            // Text is trimmed, so " X " is stored as "X".
            Constants.Cont.BASE_HOST_NEW = findViewById<EditText>(R.id.edit).text.toString().trim()
            Constants.BASE_WEB_HOST_NEW = findViewById<EditText>(R.id.editWebHost).text.toString().trim()
            // App.onCreate reads the hosts back through NetUtil.getApiHost and getH5Host on a
            // later start.
            NetUtil.saveApiHost(Constants.Cont.BASE_HOST_NEW)
            NetUtil.saveH5Host(Constants.BASE_WEB_HOST_NEW)
            finish()
        }

        findViewById<RadioGroup>(R.id.radioGroupHost)
                .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {

                    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

                        // An id that matches no case leaves host unchanged, so the fields below
                        // are set from its previous value.
                        when (checkedId) {
                            R.id.RadioButton1 -> {
                                host = findViewById<RadioButton>(R.id.RadioButton1).text.toString().trim()
                            }
                            R.id.RadioButton2 -> {
                                host = findViewById<RadioButton>(R.id.RadioButton2).text.toString().trim()

                            }
                            R.id.RadioButton3 -> {
                                host = findViewById<RadioButton>(R.id.RadioButton3).text.toString().trim()

                            }
                            R.id.RadioButton4 -> {
                                host = findViewById<RadioButton>(R.id.RadioButton4).text.toString().trim()

                            }
                        }

                        findViewById<EditText>(R.id.edit).setText(host)
                        // Derives the web host by appending a fixed path, so a label "X/" gives
                        // "X/const-supervisor-app-h5/". Nothing is saved until the button is
                        // pressed.
                        findViewById<EditText>(R.id.editWebHost).setText(host + "const-supervisor-app-h5/")
                    }

                })
    }
}

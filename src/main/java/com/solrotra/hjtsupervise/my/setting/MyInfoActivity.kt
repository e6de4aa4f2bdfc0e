/*
 * Shows the signed-in user's profile and lets them change the display name, company and avatar, or
 * open CheckSafeActivity to handle the mobile number. Row taps either open a lazily built dialog
 * or call showAtLocation, and the user's choice then goes to the server through call(...). A
 * loading dialog is shown before each request and dismissed in both the success and failure
 * callbacks. Any successful edit sets isUpdate, and onDestroy uses that flag to post a single
 * UPDATE_MY_FRAGMENT_UI event.
 */
package com.solrotra.hjtsupervise.my.setting

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseUploadImgActivity
import com.solrotra.hjtsupervise.domain.GjtDict
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.my.setting.bindmobile.CheckSafeActivity
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.ImageHandle
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.PictureUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.dialog.EditNameDialog
import com.solrotra.hjtsupervise.widget.dialog.selectcompany.SelectCompanyDialog

import java.io.File

import kotlinx.android.synthetic.main.activity_my_info.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyInfoActivity : BaseUploadImgActivity() {

    /**
     * Built on the first tap and reused afterwards, so its click listener is attached only once.
     */
    private var mEditNameDialog: EditNameDialog? = null
    private var mSelectCompanyDialog: SelectCompanyDialog? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_my_info
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initUI()
        addListener()
        // Limits selection to one image, since showImgInView and upLoadImage only read index 0.
        setMaxSelectCount(1)
        registerEventBus()
    }

    private fun initUI() {
        // If no login data is stored, the safe call yields null and the name text is set to null.
        textName.text = LoginUtil.getLoginData()?.accountName
    }


    /**
     * An empty list or an empty first path leaves the current avatar as it is.
     */
    override fun showImgInView(pathList: ArrayList<String>) {
        if(pathList.size>0 && StringUtil.isNotEmpty(pathList[0])){
            imgViewPushHeadIcon.setImageBitmap(PictureUtil.getSmallBitmap(pathList[0]))
        }

    }

    private fun initTitle() {
        toolbar.setTitle("")
        textCenterTitle.text = "我的信息"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    private fun addListener() {
        layoutUserIcon.setOnClickListener {
            showAtLocation(layoutUserIcon)
        }

        layoutName.setOnClickListener {
            showEditNameDialog()
        }

        layoutMobile.setOnClickListener {
            toActivity(CheckSafeActivity::class.java)
        }

        layoutCompany.setOnClickListener {
            showDialogSelectCompany()
        }
    }

    private fun setMobile() {

    }

    private fun setCompany() {

    }

    private fun showEditNameDialog() {
        if (mEditNameDialog == null) {
            mEditNameDialog = EditNameDialog(this)
            mEditNameDialog!!.setOnClickListener(EditNameDialog.OnClickListener {
                // Empty input keeps the dialog open and shows a toast. Other input starts the
                // request and closes the dialog at once, without waiting for the server's answer.
                if (StringUtil.isEmpty(it)) {
                    toast("请输入姓名")
                } else {
                    updateName(it)
                    mEditNameDialog!!.dismiss()
                }
            })
        }
        if (mEditNameDialog != null) {
            // Prefills the field with the trimmed name currently on screen each time the dialog
            // opens, so it reflects the last successful update.
            mEditNameDialog!!.setEditName(textName.text.toString().trim())
        }
        if (mEditNameDialog != null) {
            mEditNameDialog!!.show()
        }
    }


    private fun showDialogSelectCompany() {
        if (mSelectCompanyDialog == null) {
            mSelectCompanyDialog = SelectCompanyDialog(this)
            mSelectCompanyDialog!!.setOnClickListener(object : SelectCompanyDialog.OnClickListener {
                override fun onClick(bean: GjtDict, position: Int) {
                    // Sends the selected entry's value as companyName; position is not used.
                    updateUserCompany(bean.value)
                    if (mSelectCompanyDialog != null) {
                        mSelectCompanyDialog!!.dismiss()
                    }
                }
            })
        }
        if (mSelectCompanyDialog != null) {
            mSelectCompanyDialog!!.show()
        }
    }

    private fun updateName(name: String) {
        showLoadingDialog()
        val params: HashMap<String, Any> = HashMap()
        params.put("userName", name)
        // The on-screen name changes only in the success callback. On failure, the server's error
        // message is shown as a toast and the old name stays.
        call(NetWorkUtil.create().updateUserName(params), {
            dismissLoadingDialog()
            textName.setText(name)
            isUpdate = true
            toast("修改姓名成功")
        }, {
            dismissLoadingDialog()
            toast(it.message)
        })
    }

    private fun updateUserCompany(companyName: String) {
        showLoadingDialog()
        val params: HashMap<String, Any> = HashMap()
        params.put("companyName", companyName)
        call(NetWorkUtil.create().updateUserCompany(params), {
            dismissLoadingDialog()
            setCompany()
            isUpdate = true
            toast("修改所属企业成功")
        }, {
            dismissLoadingDialog()
            toast(it.message)
        })

    }

    /**
     * Stays false unless a name, company or photo update succeeds. It is read only in onDestroy.
     */
    private var isUpdate: Boolean = false

    override fun upLoadImage(pathList: ArrayList<String>, lubanFileList: List<File>) {
        // With no compressed file, nothing is sent and no loading dialog appears.
        if (lubanFileList.size > 0) {
            showLoadingDialog()
            val params: HashMap<String, Any> = HashMap()
            // Only the first compressed file is decoded. It is passed through ImageHandle.encode
            // with 200, converted to Base64 and sent as base64Photo.
            val smallBitmap = BitmapFactory.decodeFile(lubanFileList[0].toString())
            var bitMap: Bitmap? = ImageHandle.encode(smallBitmap, 200)
            var base64Str: String = ImageHandle.bitmapToBase64(bitMap)

            params.put("base64Photo", base64Str)
            call(NetWorkUtil.create().updateUserPhoto(params), {
                dismissLoadingDialog()
                showImgInView(pathList)
                // Overwrites the bitmap that showImgInView just set from the original path, so the
                // view ends up showing the encoded image that was uploaded.
                imgViewPushHeadIcon.setImageBitmap(bitMap)
                isUpdate = true
                toast("修改用户头像成功")
            }, {
                dismissLoadingDialog()
                toast(it.message)
            })
        }
    }


    /**
     * Received on the main thread with priority 10. Sticky events are not delivered to this
     * method.
     */
    @Subscribe(priority = 10, sticky = false, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.BIND_MOBILE_CHANGE -> {
                setMobile()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Posts the refresh only if at least one update succeeded while this activity was alive;
        // otherwise the "my" screen is not told to reload.
        if (isUpdate) {
            //修改资料之后修改我的界面的数据
            EventBus.getDefault().post(MessageEvent(EventCode.UPDATE_MY_FRAGMENT_UI, "刷新我的界面的数据", ""))
        }
    }

    override fun dismissPop() {

    }
}

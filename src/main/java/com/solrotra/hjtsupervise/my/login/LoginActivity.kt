/*
 * Login screen: on start it asks for storage and phone-state permissions on Android M and up,
 * records whether the installed version name differs from the cached one, and fills the login name
 * from history when the field is empty. Pressing login posts the name and an MD5 hash of the
 * password, saves the returned token, then fetches base info. Only when both calls succeed does it
 * save the login data and history name and open MainActivity; a failed info fetch clears the
 * token. Each onResume checks for updates, and a sticky UPDATE_APP event shows a forced update
 * dialog.
 */
package com.solrotra.hjtsupervise.my.login

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.android.framework.utils.ActivityManager
import com.solrotra.hjtsupervise.ChangeHostUrlActivity
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.update.UpdateUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EditTextUtil
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.SharedPreXML
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.dialog.NormalDialog
import com.solrotra.hjtsupervise.widget.dialog.TipsOneButtonDialog
import com.solrotra.hjtsupervise.widget.dialog.UpdateDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : MyBaseActivity() {
  //两次返回键退出的计时
  private var mFirstTime: Long = 0
  /**
   * Set by isFirstLaunch(): true when the cached version name for this package differs from the
   * installed one, or when reading them throws.
   */
  private var isFirstLaunch: Boolean = false
  private var mUpdateDialog: UpdateDialog? = null
  /**
   * validate() returns false whenever this is false; nothing in this class changes it from true.
   */
  private var mAgreeStatus: Boolean = true

  override fun setLayoutId(): Int {
    return R.layout.activity_login
  }

  override fun enabledImmersionBar(): Boolean = false
  override fun onInitView(savedInstanceState: Bundle?) {
    setSwipeBackEnable(false)

    // Pan mode shifts the window to keep the focused field visible instead of resizing the layout.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    LogUtils.d("open")
    initTitle()
    addListener()
    //注册EventBus
    registerEventBus()
    initChangeUrl()
  }

  private fun initChangeUrl() {
    // The host switch button is always hidden, and ChangeUrlClickListener is never attached to it
    // here.
    findViewById<TextView>(R.id.btnChangeUrl).visibility = View.GONE
  }

  /**
   * 在程序执行到此处，先后执行onCreate()和onStart()
   */
  override fun onStart() {
    super.onStart()

    // Runs on every onStart, so coming back to this screen asks for the permissions again; below M
    // it goes straight to isFirstLaunch().
    requestPermission()

    //历史登录输入框自动填充登录用户名
    val hisUserName = LoginUtil.getHistoryUserName(this)

    if (StringUtil.isNotEmpty(hisUserName)) {
      // Only an empty field is filled, so a name the user already typed is not replaced by the
      // history name.
      if (StringUtil.isEmpty(findViewById<EditText>(R.id.editTextIdCard).text.toString())) {
        findViewById<EditText>(R.id.editTextIdCard).setText(hisUserName)
      }
    }
  }

  //判断是否为版本更新后第一次打开app
  private fun isFirstLaunch() {
    try {
      val cacheVersionName = SharedPreXML(this).getString(packageName, "")
      // Example: cached "1.0" and installed "1.1" do not match, so "1.1" is stored and the flag is
      // true; on the next launch they match and the flag is false.
      isFirstLaunch = if (packageManager.getPackageInfo(packageName, 0).versionName == cacheVersionName) {
        false
      } else {
        SharedPreXML(this).setString(packageName, packageManager.getPackageInfo(packageName, 0).versionName)
        true
      }
    } catch (e: Exception) {
      isFirstLaunch = true
    }

  }

  private fun requestPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      LogUtils.d("zc", "需要请求权限")
      // Request code 1; the base class reports the outcome through onPermissionSuccess or
      // onPermissionFail.
      needPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    } else {
      LogUtils.d("zc", "不需要请求权限")
      isFirstLaunch()
    }
  }

  override fun onPermissionSuccess(requestCode: Int) {
    super.onPermissionSuccess(requestCode)
    isFirstLaunch()
  }

  override fun onPermissionFail(requestCode: Int) {
    super.onPermissionFail(requestCode)
    showDialogForPermission()
  }

  private fun showDialogForPermission() {
    NormalDialog.Builder(this).setMessage("该应用需要读取手机信息的权限才能使用")
        .setNegativeButton("取消") { dialog, _ ->
          dialog?.dismiss()
          // Cancelling closes the login screen.
          finish()
        }.setPositiveButton("去授权") { dialog, _ ->
          dialog?.dismiss()
          // Opens the system app details page for this package under request code 10004, which
          // onActivityResult answers by calling requestPermission again, so a further denial
          // brings this dialog back.
          val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
          val uri = Uri.fromParts("package", packageName, null)
          intent.data = uri
          startActivityForResult(intent, 10004)
        }.create().show()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      10004 -> requestPermission()
    }

  }

  private fun initTitle() {
    findViewById<Toolbar>(R.id.toolbar).title = ""
    findViewById<TextView>(R.id.textCenterTitle).text = ""
    findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
    // keyboardEnable makes the immersion bar account for the soft keyboard on this screen.
    immersionBar.titleBar(findViewById<Toolbar>(R.id.toolbar)).keyboardEnable(true)
        .navigationBarColor(R.color.white).statusBarDarkFont(true, 0.2f).init()
    setSwipeBackEnable(false)
  }

  override fun onResume() {
    super.onResume()
    //检查更新
    UpdateUtil.checkUpdate(this)
  }

  //绑定EditText监听事件
  private fun addListener() {
    // One map is reused by every click; both keys are overwritten before each request.
    val paramsMap = HashMap<String, String>()
    findViewById<TextView>(R.id.buttonLogin).setOnClickListener {
      val passwd = findViewById<EditText>(R.id.editTextPasswd).text.toString().trim()
      val loginName = findViewById<EditText>(R.id.editTextIdCard).text.toString().trim()

      paramsMap["loginName"] = loginName
      // The trimmed password is sent as uppercase hex MD5, never as plain text; the name is
      // trimmed too.
      paramsMap["password"] = StringUtil.md5ToHex(passwd).toUpperCase()

      showLoadingDialog()

      call(NetWorkUtil.create().postLogin(paramsMap), {
        //对返回结果进行处理
        LoginUtil.saveToken(token = it.data!!)

        // The loading dialog stays up through the second request, which dismisses it on success or
        // failure.
        fetchBaseInfo(loginName)
      }, {
        dismissLoadingDialog()
        toast(it.message)
      })
    }

    EditTextUtil.disableCopyAndPaste(findViewById<EditText>(R.id.editTextIdCard))

    // Only the password field is watched, so the button's enabled state is recomputed on password
    // edits; changing the name alone does not refresh it.
    findViewById<EditText>(R.id.editTextPasswd).addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        findViewById<TextView>(R.id.buttonLogin).isEnabled = validate()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }
    })
    findViewById<TextView>(R.id.textViewForgot).setOnClickListener {
      TipsOneButtonDialog.Builder(this).setTitle("提示").setTitleVisbility(View.VISIBLE).setMessage("请联系云薪宝平台工作人员重置密码")
          .setPositiveButton("知道了") { dialog, _ ->
            dialog.dismiss()
          }.create().show()
    }
    findViewById<TextView>(R.id.textRegister).setOnClickListener {
      TipsOneButtonDialog.Builder(this).setTitle("提示").setTitleVisbility(View.VISIBLE).setMessage("监管端APP暂不开放账号注册，相关账号已按照组织架构分配至各主管部门。如需新增账号，请在各市云薪宝微信工作群中联系客服处理。")
          .setPositiveButton("知道了") { dialog, _ ->
            dialog.dismiss()
          }.create().show()
    }
  }

  //点击注册
  private fun register() {
    toActivity(RegisterActivity::class.java)
  }

  private fun validate(): Boolean {
    // Example: with mAgreeStatus true, a name of "  " trims to empty and gives false; a non-blank
    // name and password give true.
    return if (!mAgreeStatus) {
      mAgreeStatus
    } else {
      val idCardStr = findViewById<EditText>(R.id.editTextIdCard).text.toString().trim()
      if (StringUtil.isEmpty(idCardStr)) {
        false
      } else {
        val passwd = findViewById<EditText>(R.id.editTextPasswd).text.toString().trim()
        !StringUtil.isEmpty(passwd)
      }
    }
  }

  private fun fetchBaseInfo(loginName: String) {
    call(NetWorkUtil.create().queryBaseInfo(), {
      dismissLoadingDialog()
      LoginUtil.saveLoginData(data = it.data)
      LoginUtil.saveHistoryUserName(this, loginName)
      // Finishing before opening MainActivity keeps login off the back stack.
      finish()
      toActivity(MainActivity::class.java)
    }, {
      dismissLoadingDialog()
      // Clearing the saved token means a failed info fetch leaves no stored session while the user
      // stays on this screen.
      LoginUtil.saveToken(token = "")

      toast(it.message)
    })
  }


  /**
   * 增加对EventBus事件接收
   */
  @Subscribe(priority = 100, sticky = true, threadMode = ThreadMode.MAIN)
  fun event(msg: MessageEvent) {
    // The subscription is sticky with priority 100 on the main thread, so an UPDATE_APP event
    // posted before registration is still delivered; isFinishing stops a dialog opening on a
    // closing activity.
    if (msg.code == EventCode.UPDATE_APP) {
      if (!isFinishing) {
        LogUtils.e("更新", "登录显示")
        showUpdateDialog()
      }
    }
  }

  fun showUpdateDialog() {
    // The dialog is created once and reused, while its listener is set again on each call.
    if (mUpdateDialog == null) {
      mUpdateDialog = UpdateDialog(this)
    }

    mUpdateDialog?.setOnClickListener(object : UpdateDialog.OnClickListener {
      override fun onConfirmClick() {
        // The download starts only when Constants.NET_WORK_STATUS_ABLE is true; otherwise the
        // click starts nothing.
        if (Constants.NET_WORK_STATUS_ABLE) {
          UpdateUtil.downloadAPP(this@LoginActivity)
        }
      }
    })
    mUpdateDialog?.setForceUpdate()
    mUpdateDialog?.setCancelable(false)
    // The isShowing check keeps repeated events from showing the dialog twice.
    if (!mUpdateDialog!!.isShowing) {
      mUpdateDialog?.show()
    }
  }

  override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
    // Example: first back release at 10000 ms with mFirstTime 0 gives a gap over 2000, so a toast
    // shows and the key is consumed; a second at 11500 ms gives 1500, so finishActivitys runs and
    // the key goes on to super.
    if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
      val secondTime = System.currentTimeMillis()
      if (secondTime - mFirstTime > 2000) {
        toast(getString(R.string.exit_app))
        mFirstTime = secondTime
        return true
      } else {
        ActivityManager.getInstance().finishActivitys()
      }
    }
    return super.onKeyUp(keyCode, event)
  }

  /**
   * Opens ChangeHostUrlActivity from the held activity when clicked.
   */
  private class ChangeUrlClickListener(val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(it: View) {
      activity.toActivity(ChangeHostUrlActivity::class.java)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Dismissing here stops a still-open update dialog from outliving its activity window.
    mUpdateDialog?.dismiss()
  }
}

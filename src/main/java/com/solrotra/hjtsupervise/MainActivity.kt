/*
 * Hosts the main screen: four tab fragments are built once into a list whose positions match the
 * tab indices, and fragment transactions show or hide them in one container. Setup in onInitView
 * runs in a fixed order: event-bus registration, then the fragment list, the first fragment and
 * click listeners, then the location permission check and the notification prompt. Each onResume
 * checks for an update and retries a start-up record request; its completion flag and retry
 * counter persist between resumes. Bus events send a logged-out user to the login screen and show
 * the update dialog, and the back key needs two presses within two seconds to close all
 * activities.
 */
package com.solrotra.hjtsupervise

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.widget.LinearLayout

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.android.framework.utils.ActivityManager
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.base.MyBaseFragment
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.home.HomeFragment
import com.solrotra.hjtsupervise.message.MessageFragment
import com.solrotra.hjtsupervise.my.MyFragment
import com.solrotra.hjtsupervise.my.login.LoginActivity
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.project.ProjectFragment
import com.solrotra.hjtsupervise.update.UpdateUtil
import com.solrotra.hjtsupervise.util.BDLocationUtils
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.PhoneUtil
import com.solrotra.hjtsupervise.widget.dialog.NormalDialog

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : MyBaseActivity() {

    /**
     * Built on the first location-permission failure and reused afterwards, so repeated failures
     * reuse one dialog instead of building new ones.
     */
    private var mLocationDialog: NormalDialog? = null

    override fun setLayoutId() = R.layout.activity_main

    override fun onInitView(savedInstanceState: Bundle?) {

        setSwipeBackEnable(false)

        // Registering here lets event() receive sticky messages posted before this activity
        // existed, as well as later ones.
        registerEventBus()

        onInit()

        getLocationPermission()

        setJPushAlias()

        checkNotificationEnabled()
    }

    /**
     * Counts failed start-up record attempts for the life of this activity. It is never reset, so
     * it caps retries across all resumes together.
     */
    private var mLoginRecordCount = 0

    /**
     * Sends the start-up record request until it succeeds once; success sets the shared Constants
     * flag, after which every call returns at once. On failure it retries immediately with the
     * incremented counter, but only while the user is logged in. Example: with five failures in a
     * row the calls run with counts 0 to 4; the sixth call gets 5 and sends nothing, and later
     * onResume calls also pass 5.
     */
    private fun loginRecord(count: Int = 0) {
        LogUtils.e("启动登记  1  count = $count  Constants.IsCompleteLoginRecord  = ${Constants.IsCompleteLoginRecord}")
        if (count < 5 && !Constants.IsCompleteLoginRecord) {
            call(NetWorkUtil.create().loginRecord(), {
                LogUtils.e("启动登记  2  = ${it.data}")
                Constants.IsCompleteLoginRecord = true
            }, {
                LogUtils.e("启动登记  3  = ${it.message}")
                //已经登录了继续登录，未登录不需要继续
                if (LoginUtil.isLogin()) {
                    loginRecord(++mLoginRecordCount)
                }
            })
        }
    }

    private fun onInit() {

        //第一步必须初始化fragment列表
        initFragmentList()

        //打开默认首页
        openFirstFragment()

        //初始化点击事件
        initOnClick()
    }

    private var mFragmentList: MutableList<Fragment>? = null
    //fragment对象
    private var mHomeFragment: MyBaseFragment? = null
    private var mProjectFragment: MyBaseFragment? = null
    private var mMyFragment: MyBaseFragment? = null
    private var mMessageFragment: MyBaseFragment? = null

    /**
     * Builds the list once: a non-empty list returns at once, and each fragment is only created
     * while its field is null, passed through setFragmentLoadingDialogListener and stored as
     * returned.
     */
    private fun initFragmentList() {
        if (mFragmentList?.isNotEmpty() == true) return
        LogUtils.e("initFragmentList 1111111111")
        if (mHomeFragment == null) {
            mHomeFragment = setFragmentLoadingDialogListener(HomeFragment())
        }

        if (mProjectFragment == null) {
            mProjectFragment = setFragmentLoadingDialogListener(ProjectFragment())
        }

        if (mMyFragment == null) {
            mMyFragment = setFragmentLoadingDialogListener(MyFragment())
        }

        if (mMessageFragment == null) {
            mMessageFragment = setFragmentLoadingDialogListener(MessageFragment())
        }

        // The list is refilled in a fixed order that defines the indices used by switchTab and
        // switchFragment: 0 home, 1 project, 2 my, 3 message.
        if (mFragmentList == null) {
            mFragmentList = mutableListOf()
        } else {
            mFragmentList?.clear()
        }

        //集合
        mFragmentList?.add(mHomeFragment!!)
        mFragmentList?.add(mProjectFragment!!)
        mFragmentList?.add(mMyFragment!!)
        mFragmentList?.add(mMessageFragment!!)
    }

    //当前fragment对象最后显示的位置
    private var mLastShowFragment = 0

    /**
     * 切换tab
     */
    private fun switchTab(index: Int) {

        // Any index outside 0 to 3 falls back to the home tab, so switchFragment never gets an
        // out-of-range target from here.
        when (index) {
            0//首页
            -> {
                switchFragment(mLastShowFragment, 0)
                tabSelected(layoutHome)
            }
            1//项目
            -> {
                switchFragment(mLastShowFragment, 1)
                tabSelected(layoutProject)
            }
            2//我的
            -> {
                switchFragment(mLastShowFragment, 2)
                tabSelected(layoutMy)
            }
            3//消息
            -> {
                switchFragment(mLastShowFragment, 3)
                tabSelected(layoutMessage)
            }
            else//默认首页
            -> {
                switchFragment(mLastShowFragment, 0)
                tabSelected(layoutHome)
            }
        }
    }

    private fun tabSelected(linearLayout: LinearLayout) {

        // Clearing all four tabs first keeps exactly one tab selected.
        layoutHome.isSelected = false
        layoutProject.isSelected = false
        layoutMy.isSelected = false
        layoutMessage.isSelected = false

        linearLayout.isSelected = true
    }

    /**
     * 初始化点击事件
     */
    private fun initOnClick() {

        //首页
        layoutHome.setOnClickListener {
            switchTab(0)
        }

        //项目
        layoutProject.setOnClickListener {
            switchTab(1)
        }

        //我的
        layoutMy.setOnClickListener {
            switchTab(2)
        }

        //消息
        layoutMessage.setOnClickListener {
            switchTab(3)
        }

    }

    /**
     * Fragment切换具体实现

     * @param lastIndex 上一个显示的fragment的index
     * *
     * @param index     当前点击的index
     * *
     * @return 是否可以切换
     */
    private fun switchFragment(lastIndex: Int, index: Int): Boolean {
        //安全性判断
        if (mFragmentList == null) {
            return false
        }
        val transaction = supportFragmentManager.beginTransaction()

        //如果目标位置上一次显示的就是这一个，不用切换，只需要显示
        if (lastIndex == index) {
            transaction.show(mFragmentList!![lastIndex])
        } else { //否则就是需要切换fragment
            //隐藏上一个，显示这一个
            mFragmentList!![lastIndex].userVisibleHint = false
            transaction.hide(mFragmentList!![lastIndex])
            // A fragment is added to the container only on its first display, tagged with its
            // index as a string. After that it is only hidden and shown.
            if (!mFragmentList!![index].isAdded) {
                transaction.add(R.id.fragment_container, mFragmentList!![index],
                        Integer.toString(index))
            }
            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved, at the cost that the change may be lost if the activity is later
            // restored.
            transaction.show(mFragmentList!![index]).commitAllowingStateLoss()
            // The hint is cleared on the old fragment and set on the new one. mLastShowFragment
            // then becomes the source index for the next switch.
            mFragmentList!![index].userVisibleHint = true
            mLastShowFragment = index
        }
        return true
    }

    private fun checkNotificationEnabled() {
        // Asked on each creation of this activity while notifications are disabled. Confirming
        // opens this app's settings page with request code 10004.
        if (!PhoneUtil.isNotificationEnabled(this)) {
            NormalDialog.Builder(this)
                    .setMessage("检测到您没有打开通知权限，是否去打开")
                    .setNegativeButton("取消") { dialog, _ ->
                        dialog?.dismiss()
                    }
                    .setPositiveButton("确定") { dialog, _ ->
                        dialog?.dismiss()
                        val intent = Intent()
                        // On API 9 and later the app-details settings action with a package URI is
                        // used. The other branch names the settings app's installed-app screen by
                        // class.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                            intent.data = Uri.fromParts("package", packageName, null)
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            intent.action = Intent.ACTION_VIEW
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                            intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
                        }
                        startActivityForResult(intent, 10004)

                    }.create().show()
        }
    }

    private fun setJPushAlias() {
    }

    /**
     * 服务器检查App新版本回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100, sticky = true)
    fun event(msg: MessageEvent) {
        // Being sticky, this subscriber also gets the last event posted before registration.
        // Priority 100 puts it ahead of lower-priority subscribers on the same thread mode. Codes
        // other than these two are ignored.
        when (msg.code) {
            EventCode.LOGIN_STATUS_CHANGE -> {
                // The isFinishing check stops a second start of LoginActivity if the event arrives
                // while this activity is already closing.
                if (!LoginUtil.isLogin() && !isFinishing) {
                    toActivity(LoginActivity::class.java)
                    finish()
                }
            }

            EventCode.UPDATE_APP// APP更新
            -> {
                dismissLoadingDialog()
                UpdateUtil.showUpdateDialog(this)

            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so update checks and record retries happen on
        // each resume, not only at start.
        UpdateUtil.checkUpdate(this)
        loginRecord(mLoginRecordCount)
    }

    private var isInitSuccess = true

    /**
     * 打开默认的fragment显示
     */
    private fun openFirstFragment() {
        // The first fragment is tagged with its index, as switchFragment does, so switchFragment's
        // isAdded check later skips re-adding it. If anything throws, such as a null list,
        // isInitSuccess becomes false and no fragment is shown.
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.fragment_container, mFragmentList!![mLastShowFragment], mLastShowFragment.toString())
            transaction.show(mFragmentList!![mLastShowFragment]).commit()
            mFragmentList!![mLastShowFragment].userVisibleHint = true

            // mLastShowFragment starts at 0, so the home tab matches the fragment just shown.
            tabSelected(layoutHome)

            isInitSuccess = true
        } catch (ignored: Exception) {
            isInitSuccess = false
        }
    }

    private fun getLocationCity() {
        LogUtils.d("开启定位")
        // A new BDLocationUtils is made on every call, and doLocation runs before its client is
        // started.
        val bdLocationUtils = BDLocationUtils(this)
        bdLocationUtils.doLocation()
        bdLocationUtils.mLocationClient.start()
    }

    private fun getLocationPermission() {
        // Below API 23 permissions are granted at install, so location starts at once. From 23 on,
        // both coarse and fine location must be granted; otherwise request code 1 is sent, and the
        // result arrives through onPermissionSuccess or onPermissionFail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查定位必须权限
            if (ActivityCompat.checkSelfPermission(this@MainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this@MainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ) {
                getLocationCity()
            } else {
                needPermission(1
                        , Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
        } else {
            getLocationCity()
        }
    }

    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        getLocationCity()
    }

    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        showDialogForPermission()
    }

    private fun showDialogForPermission() {
        if (mLocationDialog == null) {
            mLocationDialog = NormalDialog.Builder(this)
                    .setMessage("该应用需要获取手机定位的权限才能使用")
                    .setNegativeButton("取消") { dialog, _ ->
                        dialog?.dismiss()
                        // Cancelling posts LOCATION_FAIL, so other subscribers learn that location
                        // will not be available.
                        EventBus.getDefault().post(MessageEvent(EventCode.LOCATION_FAIL, "定位权限获取失败", null))
                    }
                    .setPositiveButton("确定") { dialog, _ ->
                        dialog?.dismiss()
                        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivityForResult(intent, 10004)
                    }
                    .create()
        }
        // The show is skipped while the dialog is already visible, so repeated failures never show
        // it twice at once.
        if (!mLocationDialog!!.isShowing) {
            mLocationDialog?.show()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent) = when {
        // The menu key is consumed and does nothing.
        event.keyCode == KeyEvent.KEYCODE_MENU -> {
            true
        }
        event.keyCode == KeyEvent.KEYCODE_BACK -> {
            // Constants.DOUBLE_CLICK_TIME holds the time of the last counted back press. Example:
            // a press at time t shows the exit toast and stores t. A second press at t+1500 gives
            // a gap of 1500, not over 2000, so every activity tracked by ActivityManager is
            // finished. A press at t+2500 instead shows the toast again and restarts the window.
            if (System.currentTimeMillis() - Constants.DOUBLE_CLICK_TIME > 2000) {
                toast(getString(R.string.exit_app))
                Constants.DOUBLE_CLICK_TIME = System.currentTimeMillis()
            } else {
                ActivityManager.getInstance().finishActivitys()
            }
            true
        }
        else -> super.onKeyDown(keyCode, event)
    }
}

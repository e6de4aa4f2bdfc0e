/*
 * Shows the signed-in account's name and followed-project count. It also wires menu entries to the
 * project, password and about screens, and to confirm dialogs for clearing the cache and logging
 * out. Base info is fetched from the network on resume, on becoming visible, on pull-to-refresh
 * and on a login-status event. A successful reply is stored through LoginUtil, and setView then
 * reads it back, so the labels reflect the stored login data. onInitView attaches the click
 * listeners, status bar style, event bus subscription and refresh layout that the other members
 * rely on.
 */
package com.solrotra.hjtsupervise.my

import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseFragment
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.my.setting.AboutActivity
import com.solrotra.hjtsupervise.my.setting.EditPassActivity
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.project.MyProjectActivity
import com.solrotra.hjtsupervise.util.AppUtil
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.widget.dialog.TipslDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : MyBaseFragment() {

    override fun setLayoutId(): Int {
        return R.layout.fragment_my
    }

    override fun onInitView(rootView: View) {
        initOnClick()
        initTitle()
        registerEventBus()
        initRefreshLayout(requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout),false,true)
    }

    /**
     * Reloads quietly whenever the fragment becomes visible to the user, so the counts refresh
     * without a loading dialog.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser)
            loadData(isShowLoading = false)
    }

    override fun onResume() {
        super.onResume()
        loadData(isShowLoading = false)
    }

    override fun onRefresh() {
        super.onRefresh()
        loadData()
    }

    /**
     * Only pull-to-refresh and the logged-in event use the default true. Both callbacks dismiss
     * the dialog and end the refresh, so no spinner is left running after a failure.
     */
    private fun loadData(isShowLoading : Boolean = true) {
        if(isShowLoading){
            showLoadingDialog()
        }
        call(NetWorkUtil.create().queryBaseInfo(),{
            dismissLoadingDialog()
            finishRefresh()
            // Saving must come before setView, because setView reads the data back from LoginUtil
            // and not from the reply.
            LoginUtil.saveLoginData(data = it.data)
            setView()
        },{
            dismissLoadingDialog()
            finishRefresh()
            toast(it.message)
        })
    }

    private fun setView(){
        var userInfo = LoginUtil.getLoginData()
        if (userInfo == null){
            requireView().findViewById<TextView>(R.id.textProjectCount).text = ""
            requireView().findViewById<TextView>(R.id.textName).text = ""
        }else{
            requireView().findViewById<TextView>(R.id.textProjectCount).text = userInfo.followProjectNum
            var name = userInfo.accountName
            // Names longer than 15 characters are cut to their first 15 plus an ellipsis, so a
            // 20-character name shows as 18 characters. A name of exactly 15 is shown whole.
            requireView().findViewById<TextView>(R.id.textName).text = if(name.length <= 15){ name }else{ name.subSequence(0,15).toString() + "..."}
        }
    }

    /**
     * Blanks both labels when the login event reports a logged-out state.
     */
    private fun initView(){
        if (requireView().findViewById<TextView>(R.id.textProjectCount) != null){
            requireView().findViewById<TextView>(R.id.textProjectCount).text = ""
            requireView().findViewById<TextView>(R.id.textName).text = ""
        }
    }

    private fun initTitle() {
        immersionBar.statusBarDarkFont(false, 0.2f).init()
    }

    private fun initOnClick() {
        requireView().findViewById<FrameLayout>(R.id.layoutMyProject).setOnClickListener { toActivity(MyProjectActivity::class.java) }
        requireView().findViewById<LinearLayout>(R.id.layoutModifyPwd).setOnClickListener { toActivity(EditPassActivity::class.java) }
        requireView().findViewById<TextView>(R.id.layoutCleanCache).setOnClickListener { showNormalDialog("确认要清除缓存吗？",1) }
        requireView().findViewById<TextView>(R.id.layoutAppInfo).setOnClickListener { toActivity(AboutActivity::class.java) }
        requireView().findViewById<LinearLayout>(R.id.layoutLoginOut).setOnClickListener {
            showNormalDialog("确定退出登录？",2)
        }
    }

    /**
     1：清空缓存
     2：退出登录
     */
    private fun showNormalDialog(msg : String, type : Int) {
        TipslDialog.Builder(context)
                .setMessage(msg)
                .setTitle("提示")
                .setTitleVisbility(View.VISIBLE)
                .setNegativeButton(
                        "取消",DialogInterface.OnClickListener { dialog, which -> dialog?.dismiss() })
                .setPositiveButton("确定",DialogInterface.OnClickListener { dialog, which ->
                    dialog?.dismiss()
                    // The dialog is dismissed before the action runs. Any type other than 1 or 2
                    // only closes it.
                    when(type){
                        1 ->{
                            AppUtil.clearAllCache(context)
                            toast("清空成功")
                        }
                        2 -> {
                            LoginUtil.loginOut()
                        }
                    }

                })
                .create().show()

    }

    /**
     * Delivered on the main thread because the handler updates views. Other event codes are
     * ignored.
     */
    @Subscribe(priority = 100, sticky = false, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.LOGIN_STATUS_CHANGE -> { //刷新个人信息
                // When logged in, this fetches with the loading dialog shown. When logged out, it
                // clears the labels instead of fetching.
                if(LoginUtil.isLogin()){
                        loadData()
                }else{
                    initView()
                }
            }
        }
    }



}

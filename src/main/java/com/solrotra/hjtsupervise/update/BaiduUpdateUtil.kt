/*
 * Asks the Baidu auto-update SDK for the latest published build. Only when that build's version
 * code is higher than the installed one does it copy the details into UpdateUtil.mApkInfo. It then
 * posts a sticky UPDATE_APP event for subscribers to react to.
 */
package com.solrotra.hjtsupervise.update

import android.content.Context
import com.baidu.autoupdatesdk.AppUpdateInfo
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall
import com.baidu.autoupdatesdk.BDAutoUpdateSDK
import com.baidu.autoupdatesdk.CPCheckUpdateCallback
import com.solrotra.hjtsupervise.domain.ApkInfo
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.util.AppUtil
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.StringUtil
import org.greenrobot.eventbus.EventBus

class BaiduUpdateUtil {
    companion object {
        fun checkUpdate (context: Context, updateDetail: String? = "", forceUpdate: Boolean = true) {
            BDAutoUpdateSDK.cpUpdateCheck(context, object : CPCheckUpdateCallback {
                override fun onCheckUpdateCallback(appUpdateInfo: AppUpdateInfo?, appUpdateInfoForInstall: AppUpdateInfoForInstall?) {
                    // A null result, or a remote version code that is equal or lower, posts
                    // nothing; e.g. installed 12 and remote 12 is skipped, while remote 13
                    // proceeds.
                    if (appUpdateInfo != null && AppUtil.getVersionCode(context) < appUpdateInfo.appVersionCode) {
                        val apkInfo = ApkInfo()
                        apkInfo.updateDetail = appUpdateInfo.appChangeLog
                        apkInfo.url = appUpdateInfo.appUrl
                        apkInfo.versionCode = "" + appUpdateInfo.appVersionCode
                        apkInfo.versionName = appUpdateInfo.appVersionName
                        apkInfo.forceUpdate = forceUpdate
                        if (StringUtil.isEmpty(apkInfo.updateDetail)) {
                            apkInfo.updateDetail = updateDetail
                        }
                        // Stored before the post, so the info is already in place when a
                        // subscriber handles the event; because the event is sticky, it also
                        // reaches subscribers registered afterwards.
                        UpdateUtil.mApkInfo = apkInfo
                        EventBus.getDefault().postSticky(MessageEvent(EventCode.UPDATE_APP, "有版本", null))
                    }
                }
            })
        }
    }
}

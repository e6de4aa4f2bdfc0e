/*
 * Registers a Pgyer update check. When the service reports a newer build, its details go into
 * UpdateUtil.mApkInfo and the same sticky UPDATE_APP event as the Baidu path is posted. An absent
 * update, a failed check and a failed download are only logged. When the SDK reports a finished
 * download, the file is handed straight to PgyUpdateManager.installApk. The builder is set
 * non-forced, with no retry prompt and keeping old APKs, and register() is called last.
 */
package com.solrotra.hjtsupervise.update

import android.content.Context
import com.solrotra.hjtsupervise.domain.ApkInfo
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.StringUtil
import com.pgyersdk.update.DownloadFileListener
import com.pgyersdk.update.PgyUpdateManager
import com.pgyersdk.update.UpdateManagerListener
import com.pgyersdk.update.javabean.AppBean
import org.greenrobot.eventbus.EventBus
import java.io.File

object PugyUpdate {
    fun checkUpdate(context: Context, updateDetail: String? = "") {
        PgyUpdateManager.Builder()
                .setForced(false) //设置是否强制更新
                .setUserCanRetry(false) //失败后是否提示重新下载
                .setDeleteHistroyApk(false) // 检查更新前是否删除本地历史 Apk
                .setUpdateManagerListener(object : UpdateManagerListener {
                    override fun onNoUpdateAvailable() {
                        //没有更新时回调此方法
                        LogUtils.d("pgyer", "there is no new version")
                    }

                    override fun onUpdateAvailable(appBean: AppBean) {
                        //有更新时回调此方法
                        LogUtils.d("pgyer",
                                "there is new version can update" + "new versionCode is " + appBean.versionCode
                                + "new isShouldForceToUpdate is " + appBean.isShouldForceToUpdate
                                + "appBean.downloadURL = " + appBean.downloadURL)
                        val apkInfo = ApkInfo()
                        // The value 2 is set only on this path; BaiduUpdateUtil leaves upgradeWay
                        // at whatever ApkInfo defaults to.
                        apkInfo.upgradeWay = 2
                        apkInfo.updateDetail = appBean.releaseNote
                        // Unlike the Baidu path, the force flag comes from the server's AppBean
                        // rather than from a caller parameter, which this method does not take.
                        apkInfo.forceUpdate = appBean.isShouldForceToUpdate
                        apkInfo.versionCode = appBean.versionCode
                        apkInfo.versionName = appBean.versionName
                        apkInfo.url = appBean.downloadURL
                        // The caller's updateDetail is used only as a fallback when the server's
                        // release note is empty.
                        if (StringUtil.isEmpty(apkInfo.updateDetail)) {
                            apkInfo.updateDetail = updateDetail
                        }
                        UpdateUtil.mApkInfo = apkInfo
                        EventBus.getDefault().postSticky(MessageEvent(EventCode.UPDATE_APP, "有版本", null))
                    }

                    override fun checkUpdateFailed(e: Exception) {
                        //更新检测失败回调
                        LogUtils.e("pgyer", "check update failed ", e)
                    }

                })
                .setDownloadFileListener(object : DownloadFileListener {
                    override fun downloadFailed() {
                        //下载失败
                        LogUtils.e("pgyer", "download apk failed")
                    }

                    override fun onProgressUpdate(vararg integers: Int?) {
                        LogUtils.e("pgyer", "update download apk progress" + integers
                                + "integers.size = " + integers.size
                                + "integers.size = " + integers[0]!!)
                    }

                    override fun downloadSuccessful(file: File?) {
                        //下载完成
                        LogUtils.e("pgyer", "download apk successful")
                        // Installs the file the SDK just reported as downloaded, with no prompt
                        // from this class.
                        PgyUpdateManager.installApk(file)
                    }
                })
                .register()
    }
}

/*
 * Checks a backend for a newer app build, downloads the APK and launches the system installer, all
 * through static state in one companion object. An upgrade check stores the release in mApkInfo
 * and posts a sticky event, or hands the upgrade info to another checker depending on upgradeWay.
 * A confirmed dialog then starts a FileDownloader task that writes to the path built from
 * mApkInfo, while a progress dialog and a single notification track progress. On completion
 * installApk opens the file. The notification manager and builder are created once and reused, and
 * notification id 0 is used throughout, so each update replaces the same notification.
 */
package com.solrotra.hjtsupervise.update

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.app.NotificationCompat
import android.support.v4.content.FileProvider
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.App
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.ApkInfo
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.AppUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.dialog.ProgressDialog
import com.solrotra.hjtsupervise.widget.dialog.UpdateDialog
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import java.io.File
import java.net.SocketException
import org.greenrobot.eventbus.EventBus

class UpdateUtil {

    companion object {
        var mApkInfo: ApkInfo? = null
        var mNotificationManager: NotificationManager? = null
        var mBuilder: NotificationCompat.Builder? = null
        var mProgressDialog: ProgressDialog? = null
        var mUpdateDialog: UpdateDialog? = null
        val fileDownPath: String = Environment.getExternalStorageDirectory().absolutePath + File.separator + "AppUpdate"

        /**
         * Only upgradeWay 1 is handled here. A release is kept only when the remote versionCode is
         * greater than the installed one; for example, remote 25 against installed 24 stores an
         * ApkInfo, while 24 against 24 does nothing. Ways 2 and 4 delegate to other checkers, and
         * any other value, a null data or a failed request is ignored.
         */
        private fun getUpgradeInfo(context: Context) {
            NetWorkUtil.create().getUpgradeInfo("admin/app/getupgradeinfo").call({
                val data = it.data
                val upgradeWay = data?.upgradeWay
                if (upgradeWay == 1) {
                    if (data?.versionCode != null) {
                        if (data.versionCode > AppUtil.getVersionCode(App.app)) {
                            val apkInfo = ApkInfo()
                            apkInfo.upgradeWay = data.upgradeWay
                            apkInfo.updateDetail = data?.upgradeInfo
                            // Only the value 1 counts as forced, so 0, 2 or null all give false.
                            apkInfo.forceUpdate = data?.forceUpdate == 1
                            apkInfo.versionCode = data?.versionCode.toString()
                            apkInfo.versionName = "${data?.versionName}"
                            apkInfo.url = data?.url
                            mApkInfo = apkInfo
                            // A sticky post keeps the event in EventBus, so a subscriber that
                            // registers after this moment still receives it.
                            EventBus.getDefault().postSticky(MessageEvent(EventCode.UPDATE_APP, "有版本", null))
                        }
                    }
                } else if (upgradeWay == 2) {
                    PugyUpdate.checkUpdate(context, data?.upgradeInfo)
                } else if (upgradeWay == 4) {
                    // This checker is given forceUpdate as a Boolean, whereas way 2 receives only
                    // the upgrade info.
                    BaiduUpdateUtil.checkUpdate(context, data?.upgradeInfo, data?.forceUpdate == 1)
                }
            }, {

            })
        }

        /**
         * Entry point for callers. The result arrives asynchronously through the stored mApkInfo
         * and the event, not through a return value.
         */
        fun checkUpdate(context: Context) {
            getUpgradeInfo(context)
        }

        fun dismissUpdateDialog() {
            mUpdateDialog?.dismiss()
        }

        /**
         * Reuses the cached dialog when it was built for this same context, or builds a new one
         * otherwise.
         */
        fun showUpdateDialog(context: Context) {
            // The dialog is bound to the window of the activity that made it: another activity makes its own.
            if (mUpdateDialog == null || (mUpdateDialog?.context as ContextWrapper).baseContext !== context) {
                mUpdateDialog = UpdateDialog(context)
            }

            // The listener is set again before the isShowing check, so a dialog that is already
            // visible still downloads with the latest context. The confirm click is ignored while
            // Constants.NET_WORK_STATUS_ABLE is false.
            mUpdateDialog?.setOnClickListener(object : UpdateDialog.OnClickListener{
                override fun onConfirmClick() {
                    if (Constants.NET_WORK_STATUS_ABLE) {//有网络
                        downloadAPP(context)
                    }
                }

            })
            mUpdateDialog?.setForceUpdate()

            mUpdateDialog?.setCancelable(false)
            if (mUpdateDialog?.isShowing!!) {
                return
            }
            mUpdateDialog?.show()
        }

        /**
         * Requires mApkInfo to be set, or the !! throws. With versionCode "25" the result is
         * fileDownPath/gjtSupervise_v25.apk, so each version gets its own file under AppUpdate.
         */
        fun getDownPath(): String {
            return "${fileDownPath}${File.separator}gjtSupervise_v${mApkInfo!!.versionCode}.apk"
        }
        /**
         * Returns silently when no release is stored or its url is empty. Otherwise it shows a
         * non-cancelable progress dialog and posts the initial notification before the download
         * begins.
         */
        @SuppressLint("CheckResult")
        fun downloadAPP(context: Context) {
            if (mApkInfo == null) return
            if (StringUtil.isEmpty(mApkInfo?.url)) return
            mProgressDialog = ProgressDialog(context)
            initNotification(context)
            mProgressDialog?.setCancelable(false)
            mProgressDialog?.show()
            // This maximum is only a placeholder until the first progress callback replaces it
            // with totalBytes.
            mProgressDialog?.setNumberProgressBarMax(10000000)
            val path = getDownPath()
            val url = mApkInfo!!.url!!
            // FileDownloader must be set up with a context before getImpl is used.
            FileDownloader.setup(context)
            FileDownloader.getImpl().create(url)
                    .setPath(path)
                    .setForceReDownload(true)
                    .setListener(object : FileDownloadListener() {

                        override fun warn(task: BaseDownloadTask?) {
                            LogUtils.d("FileDownloader   ${Thread.currentThread().name}) ", "已存在相同下载  ")
                        }

                        // Updates the notification text before calling installApk, which then
                        // replaces it once more with a tap-to-install action.
                        override fun completed(task: BaseDownloadTask?) {
                            LogUtils.d("FileDownloader   ${Thread.currentThread().name}", "完成下载")
                            mProgressDialog?.dismiss()
                            mNotificationManager?.notify(
                                    0, mBuilder?.setContentTitle("下载完成")
                                    ?.setContentText("点击安装")
                                    ?.build()
                            )
                            installApk(context)
                        }

                        override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                            LogUtils.d("FileDownloader   ${Thread.currentThread().name}", "等待soFarBytes = $soFarBytes   totalBytes = $totalBytes")
                        }

                        // A SocketException gets a network-specific message; any other error shows
                        // its own message.
                        override fun error(task: BaseDownloadTask?, e: Throwable?) {
                            LogUtils.d("FileDownloader   ${Thread.currentThread().name}", "$e 下载出错 ${e?.message}  ")
                            mProgressDialog?.dismiss()
                            mNotificationManager?.notify(
                                    0, mBuilder?.setContentTitle("下载失败")
                                    ?.build()
                            )
                            if (e is SocketException) {
                                context.toast("网络连接失败，请联网重试", 1)
                            } else {
                                context.toast("下载出错 ${e?.message}", 1)
                            }
                        }

                        // Both the dialog and the notification are rescaled on every callback, so
                        // they stay correct even though the total is first known here.
                        override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                            LogUtils.d("FileDownloader   ${Thread.currentThread().name}  soFarBytes = $soFarBytes    totalBytes = $totalBytes", "下载进度回调")
                            mProgressDialog?.setNumberProgressBarMax(totalBytes)
                            mProgressDialog?.setNumberProgressBarProgress(soFarBytes)
                            mNotificationManager?.notify(
                                    0, mBuilder?.setProgress(totalBytes, soFarBytes, false)
                                    ?.build()
                            )
                        }

                        override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                            LogUtils.d("FileDownloader   ${Thread.currentThread().name}  soFarBytes = $soFarBytes    totalBytes = $totalBytes", "暂停")
                        }
                    })
                    .start()
        }

        /**
         * The manager has to be assigned before getNotificationBuilder runs, because that method
         * creates the channel through mNotificationManager and does nothing when it is null. Both
         * objects are built only on the first download and then reused.
         */
        private fun initNotification(context: Context) {
            if (mNotificationManager == null) {
                mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            if (mBuilder == null) {
                mBuilder = getNotificationBuilder(context, "1", "云薪宝-监管端")
                        .setProgress(100, 0, false)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentInfo("下载中...")
                        .setContentTitle("正在下载")

            }
            mNotificationManager?.notify(
                    0, mBuilder?.build()
            )
        }

        /**
         * Builds a VIEW intent with the APK MIME type, shows it as the notification's tap action
         * and starts it at once. Any exception is caught and shown as a toast.
         */
        fun installApk(context: Context) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val apkFile = File(getDownPath())
                    val apkUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apkFile)
                    // Assigning flags replaces the earlier addFlags call, which is why the grant
                    // flag is added after it.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                } else {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.setDataAndType(Uri.parse("file://" + getDownPath()), "application/vnd.android.package-archive")

                }
                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                // request code 0, so tapping the notification opens the newest install intent.
                var pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mNotificationManager?.notify(0, mBuilder?.setContentTitle("下载完成")
                        ?.setContentText("点击安装")
                        ?.setContentIntent(pendingIntent)
                        ?.build())
                context.startActivity(intent)
            } catch (e: Exception) {
                println("安装失败")
                context.toast("安装失败")
                e.printStackTrace()
            }
        }

        /**
         * On Android O and later a notification channel must exist before notifications can be
         * posted on channelId, so the channel is registered here. The builder itself uses the
         * default priority and cancels itself when tapped.
         */
        private fun getNotificationBuilder(context: Context, channelId: String, channelName: String): NotificationCompat.Builder {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                notificationChannel.enableLights(false)//闪光
                notificationChannel.lockscreenVisibility = Notification.VISIBILITY_SECRET//锁屏隐藏通知
                notificationChannel.lightColor = Color.RED//指定闪光是的灯光颜色
                notificationChannel.enableVibration(false)//是否允许震动
                notificationChannel.setBypassDnd(true)//设置可以绕过，免打扰模式
                notificationChannel.vibrationPattern = longArrayOf(100, 100, 200)//震动的模式
                notificationChannel.setSound(null, null)
                // The channel is built with default importance and then lowered before it is
                // registered, so it is created at low importance with no sound.
                notificationChannel.importance = NotificationManager.IMPORTANCE_LOW

                mNotificationManager?.createNotificationChannel(notificationChannel)
            }

            val notification = NotificationCompat.Builder(context, channelId)
            notification.priority = NotificationCompat.PRIORITY_DEFAULT
            notification.setSmallIcon(R.mipmap.ic_launcher)
            notification.setAutoCancel(true)
            return notification
        }
    }

}

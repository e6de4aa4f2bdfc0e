/*
 * Checks the in-app update flow under Robolectric. A main or login screen asks the backend for
 * upgrade info and shows the update dialog on its own window. On confirm, FileDownloader fetches
 * the APK behind a progress dialog and a notification, and the file is handed to the installer by
 * a view intent. Before each test, the state that UpdateUtil and EventBus keep across tests is
 * reset and FileDownloader's service is wired in-process. passTime advances the main looper while
 * it polls, because download news reaches the main thread only as time passes.
 */
package com.solrotra.hjtsupervise.shell

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.daimajia.numberprogressbar.NumberProgressBar
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.MessageSnapshotGate
import com.liulishuo.filedownloader.message.MessageSnapshotFlow
import com.liulishuo.filedownloader.services.FileDownloadService
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.TestSupport
import com.solrotra.hjtsupervise.my.login.LoginActivity
import com.solrotra.hjtsupervise.update.UpdateUtil
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.widget.dialog.ProgressDialog
import com.solrotra.hjtsupervise.widget.dialog.UpdateDialog
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    /**
     * A getter rather than a stored value, so each use reads the application Robolectric made for
     * the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshProcess() {
        // Sticky events stay in the default EventBus for the whole process, so they are cleared
        // before each test.
        EventBus.getDefault().removeAllStickyEvents()
        // UpdateUtil keeps its notification manager and builder in static fields; they are nulled
        // so nothing made under an earlier test's application is carried into this one.
        UpdateUtil.mNotificationManager = null
        UpdateUtil.mBuilder = null
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // The app keeps the external storage folder it saw first in this process: let Android agree.
        ShadowEnvironment.setExternalStorageDirectory(File(UpdateUtil.fileDownPath).parentFile!!.apply { mkdirs() }.toPath())
        // Robolectric binds no service: the bind (to another process on a phone) gets FileDownloader's
        // service made here, and since that takes over the line its news comes back on, the line is given back.
        val cls = FileDownloadService.SeparateProcessService::class.java
        val service = Robolectric.buildService(cls).create().get()
        MessageSnapshotFlow.getImpl().setReceiver(MessageSnapshotGate())
        // From here, any bindService call for this component connects straight to the binder of
        // the service built above.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, cls), service.onBind(Intent(app, cls)))
    }

    @After
    fun letTheServiceGo() {
        // Unbinds after each test, so the next test binds to its own newly built service and not
        // to this one.
        FileDownloader.getImpl().unBindService()
    }

    /** Waits until [done]; FileDownloader hands its news to the main thread at intervals, so time passes too. */
    private fun passTime(done: () -> Boolean) = TestSupport.waitFor(10000) {
        // Each poll moves the main looper 20 ms forward so delayed messages run; 10000 is the
        // limit handed to waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        done()
    }

    /** The update dialog showing on the window of [activity]. */
    private fun updateDialog(activity: Activity): UpdateDialog {
        // Only a showing dialog on this activity's window token counts, so a dialog left on an
        // earlier screen in the same test is never returned; the last match wins.
        fun find() = ShadowDialog.getShownDialogs().filterIsInstance<UpdateDialog>()
                .lastOrNull { it.isShowing && it.window!!.attributes.token == activity.window.attributes.token }
        passTime { find() != null }
        return find()!!
    }

    @Test
    fun newerVersionIsOfferedDownloadedWithProgressAndHandedToTheInstaller() {
        TestSupport.freshBackend()
        LoginUtil.saveToken(token = "any")
        // Nothing in the test asks for the upgrade check: setting up the main screen with a token
        // saved is enough to bring up the dialog.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val dialog = updateDialog(main)
        assertEquals("发现新版本 v1.1.0", dialog.findViewById<TextView>(R.id.textTitle).text.toString())
        assertEquals("1. 项目列表支持按主管单位筛选\n2. 修复已知问题", dialog.findViewById<TextView>(R.id.textMsg).text.toString())
        // Cancel is visible, unlike the forced answer in the last test, where it is gone.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btnCancle).visibility)

        dialog.findViewById<View>(R.id.btnCommit).performClick()
        // Confirm shows the progress dialog straight away, so the latest shown dialog is that one.
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        // The progress dialog closes when the download ends, so its closing is the point at which
        // the file, the intent and the notification can be checked.
        passTime { !progress.isShowing }
        val install = started(main, Intent.ACTION_VIEW)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is offered as a content URI under the app's FileProvider authority, not as a raw
        // file path.
        assertEquals("com.solrotra.hjtsupervise.fileprovider", install.data!!.authority)
        assertTrue(install.data!!.path!!.endsWith("/" + File(UpdateUtil.getDownPath()).name))
        // The relative path is resolved against the test's working directory; the downloaded bytes
        // must equal this file exactly.
        val apk = File("stubs/backend/files/hjtsupervise-1.1.0.apk").readBytes()
        assertArrayEquals(apk, File(UpdateUtil.getDownPath()).readBytes())
        // Progress is counted in bytes, not percent: a 1000-byte APK would leave the bar at 1000.
        assertEquals(apk.size, progress.findViewById<NumberProgressBar>(R.id.progressBar).progress)
        // single also proves that progress updates one notification rather than posting a new one
        // each time.
        val note = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("下载完成", shadowOf(note).contentTitle)
        assertEquals(apk.size, shadowOf(note).progress)
    }

    @Test
    fun afterLogoutAndLoginTheDialogShowsOnTheNewScreenAndAFailedDownloadSaysSo() {
        val backend = TestSupport.freshBackend()
        LoginUtil.saveToken(token = "any")
        // Kept as a controller so this first screen can be destroyed after logout, before a second
        // main screen is built.
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        updateDialog(first.get())
        LoginUtil.loginOut()
        first.destroy()
        LoginUtil.saveToken(token = "any")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // updateDialog matches the window token, so this passes only if the dialog shows again on
        // the new screen and is not just left on the destroyed one.
        val dialog = updateDialog(main)

        // The backend is stopped only after the dialog is up, so the upgrade check succeeds and
        // the download itself fails.
        backend.stop()
        dialog.findViewById<View>(R.id.btnCommit).performClick()
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        passTime { !progress.isShowing }
        assertEquals("网络连接失败，请联网重试", ShadowToast.getTextOfLatestToast())
        val note = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("下载失败", shadowOf(note).contentTitle)
    }

    @Test
    fun pgyerBaiduAndNoNewerVersionOfferNothingAndAForcedUpdateCannotBeCancelled() {
        // way, code and forced fill upgradeWay, versionCode and forceUpdate, the only fields that
        // differ between the four answers served below.
        fun answer(way: Int, code: Int, forced: Int) = """{"code":"200","message":"success","data":{"upgradeWay":$way,
            "versionCode":$code,"versionName":"9.0","forceUpdate":$forced,"upgradeInfo":"必须更新","url":"http://localhost:8765/aigx/files/x.apk"}}"""
        // Answers are served in turn: way 2, then way 4, then version code 1, then a forced way-1
        // answer. The single dialog counted at the end shows that only the last one led to a
        // dialog.
        val server = FakeServer("admin/app/getupgradeinfo", answer(2, 9, 0))
        try {
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
            // The login screen checks for upgrades on its own once set up; the first call shows
            // the first answer was fetched.
            TestSupport.waitFor { server.calls.get() == 1 }
            for ((n, next) in listOf(answer(4, 9, 0), answer(1, 1, 0), answer(1, 9, 1)).withIndex()) {
                settle(200)
                server.answer = next
                // Pausing and resuming makes the screen ask again. n runs 0 to 2, so the expected
                // call counts are 2, 3 and 4, one for each swapped answer.
                login.pause().resume()
                TestSupport.waitFor { server.calls.get() == n + 2 }
            }
            val dialog = updateDialog(login.get())
            val token = login.get().window.attributes.token
            // Exactly one update dialog is on this window, so none of the three earlier answers
            // added a dialog.
            assertEquals(1, ShadowDialog.getShownDialogs().count { it is UpdateDialog && it.window!!.attributes.token == token })
            assertEquals("发现新版本 v9.0", dialog.findViewById<TextView>(R.id.textTitle).text.toString())
            // A forced update hides cancel and turns off cancelling, so back cannot dismiss the
            // dialog.
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.btnCancle).visibility)
            assertFalse(shadowOf(dialog).isCancelable)
        } finally {
            server.stop()
        }
    }
}

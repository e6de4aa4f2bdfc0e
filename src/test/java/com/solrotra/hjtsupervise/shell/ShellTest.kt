/*
 * Covers the app shell under Robolectric: the splash screen, the main tabs, pressing back twice to
 * exit, logout, the location and notification prompts, and the login record call. Helpers run the
 * main looper in real time because network answers arrive from other threads. FakeServer takes
 * over the backend port when a test needs answers the seeded data lacks. Tests share process-wide
 * state through Constants, LoginUtil and EventBus, so each one sets the values it relies on before
 * building screens.
 */
package com.solrotra.hjtsupervise.shell

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.TestSupport
import com.solrotra.hjtsupervise.base.MyBaseFragment
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.guide.GuideActivity
import com.solrotra.hjtsupervise.home.HomeFragment
import com.solrotra.hjtsupervise.my.MyFragment
import com.solrotra.hjtsupervise.my.login.LoginActivity
import com.solrotra.hjtsupervise.project.ProjectFragment
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.widget.dialog.NormalDialog
import com.sun.net.httpserver.HttpServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/** Stands in for the backend on the app's port where a test needs answers the seed does not give: answers [path] with [answer], counting the calls; other paths get 404. */
class FakeServer(path: String, var answer: String) {
    /**
     * Read by the test thread while the server's handler thread increments it.
     */
    val calls = AtomicInteger()
    /**
     * The server from TestSupport.freshBackend is stopped first so the new one can bind the same
     * port; a backlog of 0 leaves the system default.
     */
    private val server = TestSupport.freshBackend().stop().let { HttpServer.create(InetSocketAddress("127.0.0.1", 8765), 0) }

    init {
        // HttpServer matches contexts by path prefix, so sub-paths also land here, and any request
        // outside it gets HttpServer's 404.
        server.createContext("/aigx/$path") { ex ->
            calls.incrementAndGet()
            // answer is read on every call, so changing it later changes the replies that follow.
            val body = answer.toByteArray()
            ex.responseHeaders.set("Content-Type", "application/json;charset=UTF-8")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
    }

    /**
     * Stops at once, without waiting for exchanges still in progress.
     */
    fun stop() = server.stop(0)
}

/** Runs the main looper for [ms] of real time, so that anything still on its way arrives. */
fun settle(ms: Long = 400) {
    val end = System.currentTimeMillis() + ms
    // Sleeps between passes so work finishing on background threads can post to the looper before
    // the next idle.
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The next activity [activity] started with [action], skipping others (permission requests). */
fun started(activity: Activity, action: String): Intent {
    var found: Intent? = null
    TestSupport.waitFor(10000) {
        // Drains the queue of started intents until one has the action or the queue runs out;
        // intents skipped on the way are used up.
        found = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == action }
        found != null
    }
    return found!!
}

@RunWith(RobolectricTestRunner::class)
class ShellTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val location = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    @Before
    fun freshProcess() {
        // Otherwise sticky events from an earlier test would be delivered to new subscribers.
        EventBus.getDefault().removeAllStickyEvents()
        // Location is allowed by default; the location test denies it itself.
        shadowOf(app).grantPermissions(*location)
    }

    private fun normalDialog(message: String): NormalDialog {
        // Picks the latest showing NormalDialog with exactly this message, after waiting for one
        // to appear.
        fun find() = ShadowDialog.getShownDialogs().filterIsInstance<NormalDialog>().lastOrNull {
            it.isShowing && it.findViewById<TextView>(R.id.tv_message).text.toString() == message
        }
        TestSupport.waitFor { find() != null }
        return find()!!
    }

    @Test
    fun splashBroughtToFrontOrLeftWithBackDuringTheCountdownOpensNoOtherScreen() {
        LoginUtil.loginOut()
        val intent = Intent(app, GuideActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        val guide = Robolectric.buildActivity(GuideActivity::class.java, intent).setup().get()
        // Started with the brought-to-front flag, the splash screen finishes at once.
        assertTrue(guide.isFinishing)
        val left = Robolectric.buildActivity(GuideActivity::class.java).setup()
        left.get().onBackPressed()
        left.pause().stop().destroy()
        settle(2500) // the countdown would open the next screen after about 2 s
        // Once the countdown time has passed, nothing has been started from the finished splash
        // screen.
        assertNull(shadowOf(guide).nextStartedActivity)
    }

    @Test
    fun tabsShowOneScreenEachAddedOnceAndTheMenuKeyIsConsumed() {
        TestSupport.freshBackend()
        LoginUtil.saveToken(token = "any")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Project is clicked twice to check that returning to a tab adds no second fragment.
        for (tab in listOf(R.id.layoutProject, R.id.layoutMy, R.id.layoutHome, R.id.layoutProject)) {
            main.findViewById<View>(tab).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val fragments = main.supportFragmentManager.fragments.filterIsInstance<MyBaseFragment>()
        assertEquals(listOf(HomeFragment::class.java, ProjectFragment::class.java, MyFragment::class.java), fragments.map { it.javaClass })
        assertTrue(fragments.single { it.isVisible } is ProjectFragment)
        val tabBar = main.findViewById<View>(R.id.layoutProject).parent as ViewGroup
        // In the tab bar, only the project tab's button is selected.
        assertEquals(listOf(main.findViewById<View>(R.id.layoutProject)), (0 until tabBar.childCount).map { tabBar.getChildAt(it) }.filter { it.isSelected })

        // The menu key is consumed and does not close the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)))
        assertFalse(main.isFinishing)
    }

    private fun back(activity: Activity) {
        // Both down and up are sent, as a real key press would send them.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun backTwiceWithinTwoSecondsClosesEveryScreenOnMainAndOnLogin() {
        // With this value at 0 at the start, the first press here shows the exit toast instead of
        // closing the screen.
        Constants.DOUBLE_CLICK_TIME = 0
        LoginUtil.saveToken(token = "any")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        back(main)
        assertEquals(app.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        back(main)
        // The second press closes the login screen too, not only main.
        assertTrue(main.isFinishing && login.isFinishing)

        val other = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Clears the earlier toast so the next check sees only this press.
        ShadowToast.reset()
        back(again)
        assertEquals(app.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast())
        assertFalse(again.isFinishing)
        back(again)
        assertTrue(again.isFinishing && other.isFinishing)
    }

    @Test
    fun logoutOnTheMainScreenReturnsToLogin() {
        TestSupport.freshBackend()
        LoginUtil.saveToken(token = "any")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Logging out while the main screen is open starts the login screen and finishes main.
        LoginUtil.loginOut()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun locationFillsThePositionWhenAllowedAndARefusalOffersSettings() {
        // Cleared so that the wait below can only be met by the newly simulated position.
        Constants.CURR_LOCATION_LATITUDE = ""
        Constants.CURR_LOCATION_LONGITUDE = ""
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 22.82; longitude = 108.37 })
        LoginUtil.saveToken(token = "any")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The coordinates are stored as strings.
        TestSupport.waitFor { Constants.CURR_LOCATION_LATITUDE == "22.82" }
        assertEquals("108.37", Constants.CURR_LOCATION_LONGITUDE)

        // From here the permissions are refused, and the result is delivered by hand with both
        // entries denied.
        shadowOf(app).denyPermissions(*location)
        val events = ArrayList<Int>()
        val listener = object {
            @Subscribe
            fun on(event: MessageEvent) {
                events.add(event.code)
            }
        }
        EventBus.getDefault().register(listener)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val refused = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)
        main.onRequestPermissionsResult(1, location, refused)
        // The negative button posts a LOCATION_FAIL event on EventBus, which the listener
        // collects.
        normalDialog("该应用需要获取手机定位的权限才能使用").findViewById<View>(R.id.btn_negative).performClick()
        EventBus.getDefault().unregister(listener)
        assertTrue(EventCode.LOCATION_FAIL in events)

        main.onRequestPermissionsResult(1, location, refused)
        // The positive button opens this app's details page in the system settings.
        normalDialog("该应用需要获取手机定位的权限才能使用").findViewById<View>(R.id.btn_positive).performClick()
        val settings = started(main, "android.settings.APPLICATION_DETAILS_SETTINGS")
        assertEquals("package:com.solrotra.hjtsupervise", settings.dataString)
    }

    @Test
    fun notificationsOffPromptForTheAppSettings() {
        // With notifications off, the main screen asks to open the settings, and the positive
        // button leads to the app's details page.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        LoginUtil.saveToken(token = "any")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        normalDialog("检测到您没有打开通知权限，是否去打开").findViewById<View>(R.id.btn_positive).performClick()
        val settings = started(main, "android.settings.APPLICATION_DETAILS_SETTINGS")
        assertEquals("package:com.solrotra.hjtsupervise", settings.dataString)
    }

    @Test
    fun loginRecordIsSentOncePerProcessAndRetriedFiveTimesWhileLoggedIn() {
        LoginUtil.loginOut()
        val server = FakeServer("admin/user/loginRecord", """{"code":"203","message":"服务繁忙","data":null}""")
        try {
            settle() // retries still running from earlier screens fail once more and, logged out, stop
            server.calls.set(0)
            // Reset so this process counts as not yet having sent a record.
            Constants.IsCompleteLoginRecord = false
            LoginUtil.saveToken(token = "any")
            val failing = Robolectric.buildActivity(MainActivity::class.java).setup()
            // A failing answer is retried until there are 5 calls in all, and pausing and resuming
            // the screen sends no more.
            TestSupport.waitFor { server.calls.get() == 5 }
            settle()
            failing.pause().resume()
            settle()
            assertEquals(5, server.calls.get())

            LoginUtil.loginOut()
            // Logged out, a new main screen still sends one call but does not retry it.
            Robolectric.buildActivity(MainActivity::class.java).setup()
            TestSupport.waitFor { server.calls.get() == 6 }
            settle()
            assertEquals(6, server.calls.get())

            // With a success answer the flag gets set and a later main screen sends nothing, so
            // the total is 7.
            server.answer = """{"code":"200","message":"success","data":"2024-01-01 08:00:00"}"""
            LoginUtil.saveToken(token = "any")
            Robolectric.buildActivity(MainActivity::class.java).setup()
            TestSupport.waitFor { Constants.IsCompleteLoginRecord }
            Robolectric.buildActivity(MainActivity::class.java).setup()
            settle()
            assertEquals(7, server.calls.get())
        } finally {
            server.stop()
        }
    }
}

/*
 * Robolectric tests that drive the account screens end to end over the app's real network client:
 * login, the My tab, logout, password change, cache clearing and the About screen. AccountTestBase
 * holds the shared tools: it starts screens and tears them down afterwards, logs in over the
 * network, saves a session as the app does, and finds texts, dialogs and buttons in view trees.
 * Tests that use an account first reset the backend through session or freshBackend, so changes
 * such as a renamed user or a new password do not carry into the next test.
 */
package com.solrotra.hjtsupervise.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.TestSupport
import com.solrotra.hjtsupervise.domain.ApkInfo
import com.solrotra.hjtsupervise.guide.GuideActivity
import com.solrotra.hjtsupervise.my.login.LoginActivity
import com.solrotra.hjtsupervise.my.setting.AboutActivity
import com.solrotra.hjtsupervise.my.setting.EditPassActivity
import com.solrotra.hjtsupervise.my.setting.IntroduceActivity
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.update.UpdateUtil
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.dialog.UpdateDialog
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Screens started by a test are destroyed after it, so none of them hears a later test's events. */
abstract class AccountTestBase {
    /**
     * Controllers are kept in start order; destroyScreens tears them down newest first.
     */
    private val started = ArrayList<ActivityController<out Activity>>()

    /**
     * setup takes the activity through create, start and resume and makes it visible, so the
     * screen is live when it is returned.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { started.add(it) }

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = start(cls, intent).get()

    @After
    fun destroyScreens() {
        // runCatching keeps a screen that a test already destroyed itself, or that fails to stop,
        // from skipping the remaining teardowns.
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /**
     * The password is sent as upper-case MD5 hex. data!! throws when the answer has no data, and
     * canLogIn turns that throw into false.
     */
    fun logIn(name: String, pwd: String) =
        NetWorkUtil.create().postLogin(hashMapOf("loginName" to name, "password" to StringUtil.md5ToHex(pwd).toUpperCase())).blockingFirst().data!!

    fun canLogIn(name: String, pwd: String) = runCatching { logIn(name, pwd) }.isSuccess

    /** A session of the account, saved as LoginActivity saves it. */
    fun signIn(name: String, pwd: String) {
        // Clearing any earlier session first keeps a previous test's token and profile out of this
        // one.
        LoginUtil.loginOut()
        LoginUtil.saveToken(token = logIn(name, pwd))
        LoginUtil.saveLoginData(data = NetWorkUtil.create().queryBaseInfo().blockingFirst().data)
    }

    /**
     * Reloads the backend's data, signs in, and returns the backend.
     */
    fun session(name: String, pwd: String) = TestSupport.freshBackend().also { signIn(name, pwd) }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    fun View.click(id: Int) = findViewById<View>(id).performClick()
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    /** The next screen or app this one started (permission requests skipped). */
    fun Activity.next(): Intent = generateSequence { shadowOf(this).nextStartedActivity }
        .first { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
    fun Intent.screen() = component!!.className

    /**
     * Collects every TextView text depth first. Buttons are TextView subclasses, so their labels
     * are included too.
     */
    fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    /** The showing dialog with a text that contains [part]. */
    fun dialogWith(part: String): Dialog =
        ShadowDialog.getShownDialogs().last { it.isShowing && texts(it.window!!.decorView).any { t -> part in t } }

    /**
     * Clicks the first view, depth first, whose text equals label exactly. A missing label fails
     * at the !! below.
     */
    fun Dialog.press(label: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == label) v
        else if (v is ViewGroup) (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull() else null
        find(window!!.decorView)!!.performClick()
    }

    /**
     * Sends one downward drag to v, all at x=10 and time 0: down at y=10, moves to 80 and then
     * 1600, and up at 1600, which is 1590 px of travel.
     */
    fun pull(v: View) {
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 80f,
                MotionEvent.ACTION_MOVE to 1600f, MotionEvent.ACTION_UP to 1600f)) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        }
    }

    /**
     * Tag "2" is the tag the My tab's fragment is looked up by. The wait covers its view being
     * created only after the click's transaction runs on the main looper.
     */
    fun myTab(main: MainActivity): View {
        main.click(R.id.layoutMy)
        TestSupport.waitFor { main.supportFragmentManager.findFragmentByTag("2")?.view != null }
        return main.supportFragmentManager.findFragmentByTag("2")!!.view!!
    }

    /**
     * A one-byte file in cacheDir/img lets the clear-cache test check that both the file and its
     * folder are removed.
     */
    fun cacheFile() = File(RuntimeEnvironment.getApplication().cacheDir, "img/a.tmp").apply { parentFile!!.mkdirs(); writeText("x") }
}

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : AccountTestBase() {

    @Test
    fun logInFromGuideSavesSessionRemembersNameAndOpensMain() {
        TestSupport.freshBackend()
        LoginUtil.loginOut()
        LoginUtil.mHistoryName = null
        val guide = open(GuideActivity::class.java)
        guide.click(R.id.btnBreak)
        val login = open(LoginActivity::class.java, guide.next())
        val button = login.findViewById<View>(R.id.buttonLogin)
        // With a password but an empty account name, the button stays disabled.
        login.type(R.id.editTextPasswd, "Zs123456")
        assertFalse(button.isEnabled)
        login.type(R.id.editTextIdCard, "zhangsan")
        login.type(R.id.editTextPasswd, "Zs1234567")
        assertTrue(button.isEnabled)
        button.performClick()
        TestSupport.waitFor { toast() == "账号或密码错误" }
        // A rejected login must leave no session behind.
        assertFalse(LoginUtil.isLogin())

        login.type(R.id.editTextPasswd, "Zs123456")
        button.performClick()
        TestSupport.waitFor { login.isFinishing }
        assertEquals(MainActivity::class.java.name, login.next().screen())
        assertTrue(LoginUtil.isLogin())
        assertEquals("张三", LoginUtil.getLoginData()!!.accountName)
        // Even with the in-memory name cleared, the new login screen is expected to prefill the
        // account that last logged in.
        LoginUtil.mHistoryName = null
        assertEquals("zhangsan", open(LoginActivity::class.java).text(R.id.editTextIdCard))
    }

    @Test
    fun loginLinksShowTheirOneButtonTips() {
        val login = open(LoginActivity::class.java)
        login.click(R.id.textViewForgot)
        // Each link must open a titled dialog whose one button closes it.
        dialogWith("请联系云薪宝平台工作人员重置密码").apply {
            assertTrue("提示" in texts(window!!.decorView))
            press("知道了")
            assertFalse(isShowing)
        }
        login.click(R.id.textRegister)
        dialogWith("监管端APP暂不开放账号注册").apply {
            press("知道了")
            assertFalse(isShowing)
        }
    }

    @Test
    fun myTabShowsNameAndFollowCountAgainOnPull() {
        session("zhangsan", "Zs123456")
        val my = myTab(open(MainActivity::class.java))
        TestSupport.waitFor { my.text(R.id.textName) == "张三" }
        // This value is the count expected from the account's seed data.
        assertEquals("18", my.text(R.id.textProjectCount))

        // The name is changed directly on the backend, so only the pull refresh can bring it onto
        // the screen.
        NetWorkUtil.create().updateUserName(hashMapOf("userName" to "一二三四五六七八九十壹贰叁肆伍")).blockingFirst()
        pull(my)
        TestSupport.waitFor { my.text(R.id.textName) == "一二三四五六七八九十壹贰叁肆伍" }
        NetWorkUtil.create().updateUserName(hashMapOf("userName" to "一二三四五六七八九十壹贰叁肆伍陆")).blockingFirst()
        pull(my)
        // A 15-character name shows in full, but the 16-character one is cut to its first 15
        // characters plus "...".
        TestSupport.waitFor { my.text(R.id.textName) == "一二三四五六七八九十壹贰叁肆伍..." }
    }

    @Test
    fun logOutFromMyTabThenLogInAgain() {
        session("lisi", "Ls123456")
        val main = start(MainActivity::class.java)
        myTab(main.get()).click(R.id.layoutLoginOut)
        val myFragment = main.get().supportFragmentManager.findFragmentByTag("2")!!
        // Confirming logout must clear the session, finish MainActivity and start the login
        // screen.
        dialogWith("确定退出登录？").press("确定")
        assertFalse(LoginUtil.isLogin())
        assertTrue(main.get().isFinishing)
        val login = start(LoginActivity::class.java, main.get().next())
        main.pause().stop().destroy()
        // Once MainActivity is destroyed, its My fragment must be off EventBus, so later events no
        // longer reach it.
        assertFalse(EventBus.getDefault().isRegistered(myFragment))

        login.get().type(R.id.editTextIdCard, "lisi")
        login.get().type(R.id.editTextPasswd, "Ls123456")
        login.get().click(R.id.buttonLogin)
        TestSupport.waitFor { login.get().isFinishing }
        val again = open(MainActivity::class.java, login.get().next())
        login.pause().stop().destroy()
        assertFalse(EventBus.getDefault().isRegistered(login.get()))
        val my = myTab(again)
        TestSupport.waitFor { my.text(R.id.textName) == "李四" }
    }

    @Test
    fun changePasswordFromMyTabThenTheNewOneLogsIn() {
        session("wangwu", "Ww123456")
        val main = open(MainActivity::class.java)
        myTab(main).click(R.id.layoutModifyPwd)
        val edit = open(EditPassActivity::class.java, main.next())
        edit.fill("Ww123456", "Abc12345", "Abc12345")
        edit.click(R.id.textSubmit)
        TestSupport.waitFor { toast() == "修改密码成功" }
        assertTrue(edit.isFinishing)
        // Only the new password logs in, which shows the change reached the backend.
        assertTrue(canLogIn("wangwu", "Abc12345"))
        assertFalse(canLogIn("wangwu", "Ww123456"))
    }

    private fun Activity.fill(old: String, new: String, confirm: String) {
        type(R.id.editTextOldPass, old)
        type(R.id.editTextNewPass, new)
        type(R.id.editTextConfirmNewPass, confirm)
    }

    @Test
    fun changePasswordEnableRuleAndMessages() {
        session("wangwu", "Ww123456")
        val edit = open(EditPassActivity::class.java)
        val submit = edit.findViewById<View>(R.id.textSubmit)
        // A 5-character old password keeps submit disabled, and so does a 7-character new one on
        // the next line.
        edit.fill("Ww123", "Abc12345", "Abc12345")
        assertFalse(submit.isEnabled)
        edit.fill("Ww123456", "Abc1234", "Abc1234")
        assertFalse(submit.isEnabled)
        // Both pass the enable check but fail on submit: "abcdefgh" has no digit, and
        // "Abc12345678901234" has 17 characters, one over 16.
        for (bad in listOf("abcdefgh", "Abc12345678901234")) {
            edit.fill("Ww123456", bad, bad)
            assertTrue(submit.isEnabled)
            submit.performClick()
            assertEquals("请输入8~16位新密码，含数字和英文", toast())
        }
        edit.fill("Ww123456", "Abc12345", "Abc12346")
        submit.performClick()
        assertEquals("两次输入的密码不一致", toast())
        // A wrong old password is refused by the backend, so the screen stays open and the
        // original password still logs in.
        edit.fill("Xx123456", "Abc12345", "Abc12345")
        submit.performClick()
        TestSupport.waitFor { toast() == "原密码错误" }
        assertFalse(edit.isFinishing)
        assertTrue(canLogIn("wangwu", "Ww123456"))
    }

    @Test
    fun clearCacheFromMyTab() {
        session("zhangsan", "Zs123456")
        val my = myTab(open(MainActivity::class.java))
        val file = cacheFile()
        my.click(R.id.layoutCleanCache)
        dialogWith("确认要清除缓存吗？").press("确定")
        // Confirming must remove the file and its img folder alike.
        assertFalse(file.exists() || file.parentFile!!.exists())
        assertEquals("清空成功", toast())
    }

    @Test
    fun aboutShowsVersionIntroduceAndAPendingUpdate() {
        session("zhangsan", "Zs123456")
        val main = open(MainActivity::class.java)
        myTab(main).click(R.id.layoutAppInfo)
        val about = open(AboutActivity::class.java, main.next())
        val app = RuntimeEnvironment.getApplication()
        // The label is built from the installed package's versionName.
        assertEquals("版本号：v" + app.packageManager.getPackageInfo(app.packageName, 0).versionName, about.text(R.id.textVersion))
        about.click(R.id.superTextAbout)
        val intro = about.next()
        assertEquals(IntroduceActivity::class.java.name, intro.screen())
        assertEquals("http://h5.example/const-h5-static/yunnan-about-com/about.html", intro.getStringExtra("url"))
        assertEquals("云薪宝介绍", intro.getStringExtra("title"))
        // mApkInfo and mUpdateDialog are static; finally resets them so a later test does not
        // start with a pending update or an open dialog.
        try {
            // With no update info, tapping the version row only reports that the app is up to
            // date.
            UpdateUtil.mApkInfo = null
            about.click(R.id.superTextVersion)
            assertEquals("当前已是最新版本", toast())
            UpdateUtil.mApkInfo = ApkInfo(upgradeWay = 1, versionCode = "2", versionName = "1.1.0", url = "http://localhost:8765/aigx/files/hjtsupervise-1.1.0.apk")
            UpdateUtil.mUpdateDialog = null
            // A newly opened AboutActivity must show the pending version in the row's label.
            val pending = open(AboutActivity::class.java)
            assertTrue("有新版本 V 1.1.0" in texts(pending.findViewById(R.id.superTextVersion)))
            pending.click(R.id.superTextVersion)
            assertTrue(ShadowDialog.getLatestDialog().let { it is UpdateDialog && it.isShowing })
        } finally {
            UpdateUtil.mUpdateDialog?.dismiss()
            UpdateUtil.mUpdateDialog = null
            UpdateUtil.mApkInfo = null
        }
    }
}

/*
 * Robolectric tests that drive the account screens (settings, personal info, avatar upload, phone
 * binding, password reset, registration, help and feedback, and host switching) against a test
 * backend from TestSupport. Each test opens a screen, taps views by id, answers confirm dialogs
 * and then checks toasts, started intents or the backend itself. Replies arrive asynchronously, so
 * TestSupport.waitFor polls until a condition holds. SMS codes are read back from the backend
 * object returned by freshBackend or session, so tests type the code the backend really issued.
 * Tests that need a logged-out state call freshBackend and loginOut first, so session state from
 * earlier tests cannot leak in.
 */
package com.solrotra.hjtsupervise.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.android.framework.network.RetrofitClient
import com.solrotra.hjtsupervise.App
import com.solrotra.hjtsupervise.ChangeHostUrlActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.TestSupport
import com.solrotra.hjtsupervise.WebWiewActivity
import com.solrotra.hjtsupervise.my.login.RegisterActivity
import com.solrotra.hjtsupervise.my.login.forgotpwd.CheckMobileActivity
import com.solrotra.hjtsupervise.my.login.forgotpwd.ForgotPwdActivity
import com.solrotra.hjtsupervise.my.setting.AboutActivity
import com.solrotra.hjtsupervise.my.setting.EditPassActivity
import com.solrotra.hjtsupervise.my.setting.MyInfoActivity
import com.solrotra.hjtsupervise.my.setting.SettingActivity
import com.solrotra.hjtsupervise.my.setting.bindmobile.BindMobileActivity
import com.solrotra.hjtsupervise.my.setting.bindmobile.CheckSafeActivity
import com.solrotra.hjtsupervise.my.setting.help.HelpAndFeedBackActivity
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.widget.dialog.EditNameDialog
import com.solrotra.hjtsupervise.widget.dialog.selectcompany.SelectCompanyDialog
import me.nereo.multi_image_selector.MultiImageSelectorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit
import java.io.File

/** The account screens that nothing in the app opens, each started with its manifest intent. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest : AccountTestBase() {

    /**
     * Measures and lays the list out in an 800 by 800 pixel box before asking for a holder, so
     * that view holders exist when the row is fetched. A position whose row falls outside that box
     * has no holder, and the !! then throws.
     */
    private fun RecyclerView.row(position: Int): View {
        val size = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        measure(size, size)
        layout(0, 0, 800, 800)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun settingsRowsByTagClearCacheAndLogout() {
        TestSupport.freshBackend()
        LoginUtil.loginOut()
        // While logged out the logout panel must be hidden. The screen is opened a second time
        // after signing in so that the visible case is checked on a screen opened under the new
        // session.
        assertEquals(View.GONE, open(SettingActivity::class.java).findViewById<View>(R.id.linerLayoutLogoutPanel).visibility)
        signIn("zhangsan", "Zs123456")
        val s = open(SettingActivity::class.java)
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.linerLayoutLogoutPanel).visibility)
        s.click(R.id.superTextVersion)
        assertEquals(AboutActivity::class.java.name, s.next().screen())
        s.click(R.id.superTextEditPass)
        assertEquals(EditPassActivity::class.java.name, s.next().screen())
        // The cache file is taken before clearing, so its absence afterwards shows that the
        // confirm dialog really wiped it.
        val file = cacheFile()
        s.click(R.id.superTextCache)
        dialogWith("确认要清除缓存吗？").press("确定")
        assertFalse(file.exists())
        assertEquals("清空成功", toast())
        s.click(R.id.superTextLogout)
        // Logout also waits for a confirm dialog. Once confirmed, it ends the session and finishes
        // the settings screen, as the next three asserts check.
        dialogWith("确定退出登录？").press("确定")
        assertEquals("注销成功", toast())
        assertFalse(LoginUtil.isLogin())
        assertTrue(s.isFinishing)
    }

    @Test
    fun myInfoShowsTheNameAndChangesNameAndCompany() {
        session("zhangsan", "Zs123456")
        val info = open(MyInfoActivity::class.java)
        assertEquals("张三", info.text(R.id.textName))
        info.click(R.id.layoutMobile)
        assertEquals(CheckSafeActivity::class.java.name, info.next().screen())
        info.click(R.id.layoutName)
        val nameDialog = ShadowDialog.getLatestDialog() as EditNameDialog
        val name = nameDialog.findViewById<EditText>(R.id.editName)
        assertEquals("张三", name.text.toString())
        // An empty name must be rejected with a toast before any request is made.
        name.setText("")
        nameDialog.findViewById<View>(R.id.positiveButton).performClick()
        assertEquals("请输入姓名", toast())
        name.setText("张小三")
        nameDialog.findViewById<View>(R.id.positiveButton).performClick()
        // The rename goes through the network, so the test waits for the success toast before it
        // checks the label.
        TestSupport.waitFor { toast() == "修改姓名成功" }
        assertEquals("张小三", info.text(R.id.textName))
        // Queries the backend directly, so the test proves the new name was stored, not only shown
        // on screen.
        assertEquals("张小三", NetWorkUtil.create().queryBaseInfo().blockingFirst().data!!.accountName)

        info.click(R.id.layoutCompany)
        val companies = ShadowDialog.getLatestDialog() as SelectCompanyDialog
        val list = companies.findViewById<RecyclerView>(R.id.recyclerView)
        // The company list loads asynchronously; the dialog is usable only once all five entries
        // are bound.
        TestSupport.waitFor { list.adapter!!.itemCount == 5 }
        list.row(2).performClick()
        companies.findViewById<View>(R.id.textRight).performClick()
        TestSupport.waitFor { toast() == "修改所属企业成功" }
        val dict = NetWorkUtil.create().getDictListCompany(HashMap<String, Any>()).blockingFirst().data!!.dict_list!!
        // single() throws unless exactly one company is marked selected, so this also proves the
        // earlier selection was replaced rather than added to.
        assertEquals("江城路桥工程有限公司", dict.single { it.isSelect }.value)
    }

    @Test
    fun myInfoAvatarThroughPickerCompressionAndUpload() {
        session("zhangsan", "Zs123456")
        val app = RuntimeEnvironment.getApplication()
        // Storage permissions are granted up front so the photo picker starts without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val info = open(MyInfoActivity::class.java)
        info.click(R.id.layoutUserIcon)
        shadowOf(app).latestPopupWindow.contentView.click(R.id.item_popupwindows_Photo)
        // The picker is started for a result, and that pending request is what receiveResult
        // answers below.
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(MultiImageSelectorActivity::class.java.name, pick.intent.screen())
        val photo = File(app.cacheDir, "face.png")
        // A real 64x64 PNG is written so the compression step has a decodable image to work on.
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result hands back the file path under the "select_result" key, which leads to
        // compression and upload.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("select_result", arrayListOf(photo.path)))
        TestSupport.waitFor { toast() == "修改用户头像成功" }
    }

    @Test
    fun settingsBindMobileChecksTheOwnPhoneThenBindsANewPhone() {
        val backend = session("zhangsan", "Zs123456")
        val settings = open(SettingActivity::class.java)
        settings.click(R.id.superTextBindMobile)
        val safe = open(CheckSafeActivity::class.java, settings.next())
        safe.click(R.id.butonValidateCode)
        TestSupport.waitFor { toast() == "发送验证码成功" }
        // This is the code sent to the logged-in account's current phone.
        val code = backend.lastSmsCode("13800000001")!!
        // Five digits of the six-digit code keep the next button disabled.
        safe.type(R.id.editTextValidateCode, code.take(5))
        assertFalse(safe.findViewById<View>(R.id.btnNextMobile).isEnabled)
        // Picks a six-digit code that is sure to differ from the real one: "111111" when the real
        // code happens to be "000000", otherwise "000000".
        safe.type(R.id.editTextValidateCode, if (code == "000000") "111111" else "000000")
        safe.click(R.id.btnNextMobile)
        TestSupport.waitFor { toast() == "验证码错误或已失效" }
        safe.type(R.id.editTextValidateCode, code)
        safe.click(R.id.btnNextMobile)
        // The correct code finishes the check screen and starts BindMobileActivity with type 0.
        TestSupport.waitFor { safe.isFinishing }
        val toBind = safe.next()
        assertEquals(BindMobileActivity::class.java.name, toBind.screen())
        assertEquals(0, toBind.getIntExtra("type", 1))

        val bind = open(BindMobileActivity::class.java, toBind)
        val next = bind.findViewById<View>(R.id.btnNextMobile)
        bind.type(R.id.editTextMobile, "13800000002")
        bind.click(R.id.butonValidateCode)
        // The already-bound number raises a dialog instead of sending a code. runCatching turns
        // the failure to find that dialog into a retry until it appears.
        TestSupport.waitFor { runCatching { dialogWith("号码已被绑定").press("取消") }.isSuccess }
        // No code may have been sent to the number that is already bound.
        assertEquals(null, backend.lastSmsCode("13800000002"))
        bind.type(R.id.editTextMobile, "13900000001")
        bind.click(R.id.butonValidateCode)
        TestSupport.waitFor { toast() == "发送验证码成功" }
        bind.type(R.id.editTextCode, backend.lastSmsCode("13900000001")!!)
        assertTrue(next.isEnabled)
        // Unticking the agreement disables the next button even with valid input; ticking it again
        // re-enables it.
        bind.click(R.id.imgAgree)
        assertFalse(next.isEnabled)
        bind.click(R.id.imgAgree)
        next.performClick()
        TestSupport.waitFor { toast() == "绑定手机号成功" }
        assertTrue(bind.isFinishing)
        // The account's own code now goes to the new phone.
        NetWorkUtil.create().sendSms(null).blockingFirst()
        assertTrue(backend.lastSmsCode("13900000001") != null)
    }

    @Test
    fun checkMobileThenResetThePasswordWithItsRules() {
        val backend = TestSupport.freshBackend()
        LoginUtil.loginOut()
        val check = open(CheckMobileActivity::class.java)
        val next = check.findViewById<View>(R.id.btnNextMobile)
        // A ten-digit number is rejected locally with a toast.
        check.type(R.id.editTextMobile, "1380000000")
        check.click(R.id.butonValidateCode)
        assertEquals("请输入正确的手机号码", toast())
        check.type(R.id.editTextMobile, "13800000003")
        check.click(R.id.butonValidateCode)
        TestSupport.waitFor { toast() == "发送验证码成功" }
        val code = backend.lastSmsCode("13800000003")!!
        check.type(R.id.editTextValidateCode, code.take(5))
        assertFalse(next.isEnabled)
        check.type(R.id.editTextValidateCode, code)
        next.performClick()
        TestSupport.waitFor { check.isFinishing }

        val reset = open(ForgotPwdActivity::class.java, check.next())
        val submit = reset.findViewById<View>(R.id.textSubmit)
        reset.type(R.id.editTextMobile, "13800000003")
        reset.type(R.id.editTextValidateCode, code)
        // The mobile number and code alone leave submit disabled until both password fields are
        // filled.
        assertFalse(submit.isEnabled)
        // The three cases are all letters, only seven characters, and a mismatched confirmation.
        // Each is rejected with its own toast.
        for ((pwd, confirm, message) in listOf(Triple("abcdefgh", "abcdefgh", "请输入8~16位密码，含数字和字母"),
                Triple("Abc1234", "Abc1234", "请输入8~16位密码，含数字和字母"), Triple("Abc12345", "Abc12346", "两次输入的密码不一致"))) {
            reset.type(R.id.editTextNewPass, pwd)
            reset.type(R.id.editTextConfirmNewPass, confirm)
            submit.performClick()
            assertEquals(message, toast())
        }
        // After the loop the new password field still holds "Abc12345" from the last case, so only
        // the confirmation needs correcting.
        reset.type(R.id.editTextConfirmNewPass, "Abc12345")
        submit.performClick()
        TestSupport.waitFor { toast() == "重置密码成功" }
        assertTrue(reset.isFinishing)
        // The account behind the verified phone must now accept the new password.
        assertTrue(canLogIn("wangwu", "Abc12345"))
    }

    @Test
    fun registerSendsTheRequestThenTheNewAccountLogsIn() {
        val backend = TestSupport.freshBackend()
        val reg = open(RegisterActivity::class.java)
        val button = reg.findViewById<View>(R.id.btnNextMobile)
        reg.type(R.id.editTextMobile, "1390000000")
        reg.click(R.id.butonValidateCode)
        assertEquals("请输入正确的手机号码", toast())
        // The number is already registered, so the server refuses even though the typed code was
        // never issued.
        reg.type(R.id.editTextMobile, "13800000001")
        reg.type(R.id.editTextValidateCode, "123456")
        reg.type(R.id.editTextPasswd, "Abc12345")
        reg.click(R.id.btnNextMobile)
        TestSupport.waitFor { toast() == "该手机号已注册" }

        reg.type(R.id.editTextMobile, "13900000009")
        reg.click(R.id.butonValidateCode)
        TestSupport.waitFor { toast() == "发送验证码成功" }
        reg.type(R.id.editTextValidateCode, backend.lastSmsCode("13900000009")!!)
        reg.type(R.id.editTextPasswd, "abcdefgh")
        reg.click(R.id.imgAgree)
        // Unticking the agreement disables the register button; ticking it again enables it.
        assertFalse(button.isEnabled)
        reg.click(R.id.imgAgree)
        assertTrue(button.isEnabled)
        button.performClick()
        // An all-letter password is rejected on the client. Note that this toast's wording differs
        // slightly from the reset screen's.
        assertEquals("请输入8~16位密码，含数字和英文", toast())
        reg.type(R.id.editTextPasswd, "Abc12345")
        button.performClick()
        TestSupport.waitFor { toast() == "注册成功" }
        assertTrue(reg.isFinishing)
        // The new account logs in with its phone number as the login name.
        assertTrue(canLogIn("13900000009", "Abc12345"))
    }

    @Test
    fun helpAndFeedbackFillsQqPhoneAndConsultOrToastsWithoutData() {
        TestSupport.freshBackend()
        LoginUtil.loginOut()
        // Logged out, loading the help data fails with the expired-login toast. Consult and call
        // then fall back to their "nothing left" toasts.
        val empty = open(HelpAndFeedBackActivity::class.java)
        TestSupport.waitFor { toast() == "登录已失效，请重新登录" }
        empty.click(R.id.textConsult)
        assertEquals("客服很懒，没有留下咨询链接", toast())
        empty.click(R.id.textCall)
        assertEquals("客服很懒，没有留下联系电话", toast())

        signIn("zhangsan", "Zs123456")
        val help = open(HelpAndFeedBackActivity::class.java)
        val list = help.findViewById<RecyclerView>(R.id.recyclerView)
        // Three QQ rows come back for a logged-in user.
        TestSupport.waitFor { list.adapter?.itemCount == 3 }
        val first = list.row(0)
        assertEquals("800012345", first.text(R.id.textQQ))
        first.click(R.id.textAdd)
        // Tapping add opens an intent whose data URI carries the row's QQ number.
        assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=800012345"), help.next().data)
        help.click(R.id.textConsult)
        val consult = help.next()
        assertEquals(WebWiewActivity::class.java.name, consult.screen())
        // Consult opens the web screen on a URL that ends in the consult page path.
        assertTrue(consult.getStringExtra("url")!!.endsWith("/aigx/files/consult.html"))
        help.click(R.id.textCall)
        // Call opens the dialer with the service number from the backend.
        help.next().let { assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:4000000000"), it.action to it.data) }
    }

    @Test
    fun changeHostAppliesTheH5HostAtOnceAndBothHostsAtTheNextStart() {
        TestSupport.freshBackend()
        val screen = open(ChangeHostUrlActivity::class.java)
        assertEquals(Constants.BASE_HOST, screen.text(R.id.edit))
        assertEquals(Constants.BASE_WEB_HOST, screen.text(R.id.editWebHost))
        // This preset fills the host field with the local test server.
        screen.findViewById<RadioButton>(R.id.RadioButton4).performClick()
        assertEquals("http://localhost:8765/", screen.text(R.id.edit))
        screen.click(R.id.btnHost)
        assertTrue(screen.isFinishing)
        // The web host takes effect as soon as the screen is confirmed.
        assertEquals("http://localhost:8765/const-supervisor-app-h5/", Constants.webHost)

        // RetrofitClient keeps its Retrofit in a static field. The built client is saved so the
        // finally block can put it back for later tests.
        val client = RetrofitClient::class.java.getDeclaredField("mRetrofit").apply { isAccessible = true }
        val built = client.get(null)
        try {
            // Clearing both NEW fields and the cached Retrofit, then rerunning App.onCreate,
            // simulates a cold start. The hosts asserted below must therefore come from somewhere
            // other than these in-memory fields.
            Constants.BASE_HOST_NEW = ""
            Constants.BASE_WEB_HOST_NEW = ""
            client.set(null, null)
            (RuntimeEnvironment.getApplication() as App).onCreate()
            assertEquals("http://localhost:8765/const-supervisor-app-h5/", Constants.webHost)
            assertEquals("http://localhost:8765/", (client.get(null) as Retrofit).baseUrl().toString())
            // A login through the rebuilt client proves the new base URL reaches the backend.
            assertTrue(canLogIn("zhangsan", "Zs123456"))
        } finally {
            client.set(null, built)
            Constants.BASE_HOST_NEW = ""
            Constants.BASE_WEB_HOST_NEW = ""
        }
    }
}

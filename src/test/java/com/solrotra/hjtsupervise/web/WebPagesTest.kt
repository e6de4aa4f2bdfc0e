package com.solrotra.hjtsupervise.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.support.v4.content.FileProvider
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.TestSupport
import com.solrotra.hjtsupervise.WebWiewActivity
import com.solrotra.hjtsupervise.base.ViewPagerPhotoActivity
import com.solrotra.hjtsupervise.my.setting.AboutActivity
import com.solrotra.hjtsupervise.my.setting.IntroduceActivity
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.project.approval.ApprovalListActivity
import com.solrotra.hjtsupervise.project.detail.PDFActivity
import com.solrotra.hjtsupervise.project.detail.ProjectDetailActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.WebkitActivity
import com.solrotra.hjtsupervise.widget.dialog.NormalDialog
import com.solrotra.hjtsupervise.widget.webview.PDFWebViewActivity
import com.solrotra.hjtsupervise.widget.webview.PublicWebviewActivity
import com.solrotra.hjtsupervise.widget.webview.X5WebView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import me.nereo.multi_image_selector.MultiImageSelectorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * The web screens under Robolectric: tbssdk's X5 WebView finds no X5 core and runs on the system
 * WebView, whose shadow records what it is asked to load and lets the test call the clients.
 */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

    /** The system WebView a web screen shows, once the screen has made it (after an io hop). */
    private fun webOf(activity: Activity): WebView {
        // Polled because the screen adds its view later; an X5WebView is unwrapped to the system
        // WebView it returns, otherwise the child itself is used.
        var web: WebView? = null
        TestSupport.waitFor {
            val first = activity.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0)
            // If the first child is an X5WebView whose view is a WebView, that is taken; otherwise
            // the child is taken if it is a plain WebView; otherwise the result is null and
            // polling goes on.
            web = (first as? X5WebView)?.view as? WebView ?: first as? WebView
            web != null
        }
        return web!!
    }

    private fun logIn() {
        TestSupport.freshBackend()
        LoginUtil.loginOut()
        // Both calls block on the backend, so the token and base info are saved before any page
        // starts; the bridge test later reads orgType and loginName from this data.
        val body = hashMapOf("loginName" to "zhangsan", "password" to StringUtil.md5ToHex("Zs123456").toUpperCase())
        LoginUtil.saveToken(token = NetWorkUtil.create().postLogin(body).blockingFirst().data!!)
        LoginUtil.saveLoginData(data = NetWorkUtil.create().queryBaseInfo().blockingFirst().data)
    }

    private fun start(cls: Class<out Activity>, intent: Intent) = Robolectric.buildActivity(cls, intent).setup().get()

    private fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity

    /** A page asks for the location: nothing is given until the user answers the prompt, then the answer is. */
    private fun locationIsAskedFor(client: WebChromeClient) {
        // The first round presses the negative button and expects false, the second presses the
        // positive one and expects true; each starts a fresh prompt.
        for ((button, allow) in listOf(R.id.btn_negative to false, R.id.btn_positive to true)) {
            var answer: Boolean? = null
            client.onGeolocationPermissionsShowPrompt("http://h5.example", GeolocationPermissions.Callback { _, allowed, _ -> answer = allowed })
            assertNull(answer)
            (ShadowDialog.getLatestDialog() as NormalDialog).findViewById<View>(button).performClick()
            assertEquals(allow, answer)
        }
    }

    /** The camera answers OK but wrote no photo: the page is told that nothing was picked. */
    private fun cameraWithoutAPhotoAnswersNothing(page: Activity, web: WebView) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // FileProvider keeps its roots across tests, while each test has its own storage folder
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        var answered = false
        // The callback itself asserts null, so a picked URI would fail the test from inside the
        // callback.
        shadowOf(web).webChromeClient!!.onShowFileChooser(web, ValueCallback { assertNull(it); answered = true }, null)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<View>(R.id.item_popupwindows_camera).performClick()
        // The camera result carries no data and no photo was written, yet the page must still be
        // answered exactly once.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(answered)
    }

    @Test
    fun aboutOpensTheIntroducePageWithItsTitleProgressAndBackThroughHistory() {
        // Logged out, so the about and introduce screens are checked without a token.
        LoginUtil.loginOut()
        val about = start(AboutActivity::class.java, Intent())
        about.findViewById<View>(R.id.superTextAbout).performClick()
        val next = nextStarted(about)
        assertEquals(IntroduceActivity::class.java.name, next.component!!.className)

        val page = start(IntroduceActivity::class.java, next)
        val web = webOf(page)
        val shadow = shadowOf(web)
        // The URL in the intent is loaded as given, with nothing added.
        assertEquals(next.getStringExtra("url"), shadow.lastLoadedUrl)
        val title = page.findViewById<TextView>(R.id.tv_title_text)
        assertEquals("云薪宝介绍", title.text.toString())

        val progress = page.findViewById<View>(R.id.webView_progress_bar)
        // The shadow loads nothing, so the client callbacks are called by hand: a page start shows
        // the progress bar, and progress 100 hides it.
        shadow.webViewClient.onPageStarted(web, shadow.lastLoadedUrl, null)
        assertEquals(View.VISIBLE, progress.visibility)
        shadow.webChromeClient!!.onProgressChanged(web, 100)
        assertEquals(View.GONE, progress.visibility)
        shadow.webViewClient.onPageFinished(web, shadow.lastLoadedUrl)
        // Once the page finishes, the title bar shows the WebView's title cut to its first 10
        // characters, followed by "...".
        assertEquals(web.title!!.take(10) + "...", title.text.toString())

        // While the WebView can go back, the back button steps back in history and the screen
        // stays; once it cannot, the same button closes the screen.
        shadow.setCanGoBack(true)
        page.findViewById<View>(R.id.btn_left_back).performClick()
        assertEquals(1, shadow.goBackInvocations)
        assertFalse(page.isFinishing)
        shadow.setCanGoBack(false)
        page.findViewById<View>(R.id.btn_left_back).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun webPageSendsTheTokenOnlyToTheAuthorizeAddressAndHandsPickedFilesToThePage() {
        logIn()
        // Points the web host at the local test backend; it is restored in finally because
        // Constants is shared by every test in the process.
        Constants.BASE_WEB_HOST_NEW = "http://127.0.0.1:8765/h5/"
        try {
            val authorize = Constants.webHost + "authorize?client=app"
            val shadow = shadowOf(webOf(start(WebWiewActivity::class.java, Intent().putExtra("url", authorize))))
            assertEquals(authorize, shadow.lastLoadedUrl)
            // The authorize address gets the token as an Authorization header, while the help page
            // below gets no extra headers.
            assertEquals(LoginUtil.getToken(), shadow.lastAdditionalHttpHeaders["Authorization"])

            val page = start(WebWiewActivity::class.java, Intent().putExtra("url", Constants.webHost + "help"))
            val web = webOf(page)
            assertTrue(shadowOf(web).lastAdditionalHttpHeaders.isNullOrEmpty())

            // no app takes the WeChat pay link
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1")
            assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast())
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false)

            var picked: Array<Uri>? = null
            // On this screen the file input starts ACTION_GET_CONTENT directly, and the returned
            // data URI reaches the page as a one-element array.
            shadowOf(web).webChromeClient!!.onShowFileChooser(web, ValueCallback { picked = it }, null)
            val chooser = shadowOf(page).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
            val file = Uri.parse("content://media/external/images/1")
            shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(file))
            assertEquals(listOf(file), picked!!.toList())
            // cancelled: the page hears so and can ask again
            var answered = false
            shadowOf(web).webChromeClient!!.onShowFileChooser(web, ValueCallback { picked = it; answered = true }, null)
            shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
            assertTrue(answered)
            assertNull(picked)
        } finally {
            Constants.BASE_WEB_HOST_NEW = ""
        }
    }

    @Test
    fun bridgeUrlsFromAModulePageDoWhatTheirBranchSays() {
        logIn()
        val url = Constants.webHost + "randomSampling" + Constants.BASE_WEB_HOST_SUFFIX
        // noTitle hides the screen's title bar, checked just below.
        val page = start(PublicWebviewActivity::class.java, Intent().putExtra("url", url).putExtra("noTitle", true))
        val web = webOf(page)
        val shadow = shadowOf(web)
        assertEquals(url, shadow.lastLoadedUrl)
        assertEquals(View.GONE, page.findViewById<View>(R.id.layoutTitle).visibility)
        // The token is also planted as the JSESSIONID cookie for the module address.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=" + LoginUtil.getToken()))
        fun bridge(path: String) = assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(web, "bridge://app/$path"))
        assertFalse(shadow.webViewClient.shouldOverrideUrlLoading(web, "http://h5.example/other"))

        bridge("webview/open/pageInit?url=http://h5.example/list?type=1")
        // webview/open loads its url argument in the same WebView with from=app added: "&" here
        // because the address already has a query, "?" for the Safari case below.
        assertEquals("http://h5.example/list?type=1&from=app", shadow.lastLoadedUrl)
        bridge("base/getUserOrgType/pageInit")
        // Answers go back to the page as a javascript: URL calling the page's callback, here with
        // the orgType that logIn saved.
        assertEquals("javascript:callBackOrgTypeFunc('${LoginUtil.getLoginData()!!.orgType}')", shadow.lastLoadedUrl)
        bridge("base/getUserInfo/pageInit")
        // User info is passed as a JSON string, which includes the loginName used to log in.
        assertTrue(shadow.lastLoadedUrl.startsWith("javascript:callBackUserInfoFunc('{"))
        assertTrue(shadow.lastLoadedUrl.contains("\"loginName\":\"zhangsan\""))

        // openFile starts PDFWebViewActivity with the address as pdfUrl, while openContract starts
        // PDFActivity.
        bridge("webview/openFile/pageInit?url=http://h5.example/contract.pdf")
        nextStarted(page).let {
            assertEquals(PDFWebViewActivity::class.java.name, it.component!!.className)
            assertEquals("http://h5.example/contract.pdf", it.getStringExtra("pdfUrl"))
        }
        bridge("base/openContract/pageInit?url=http://h5.example/c.pdf")
        assertEquals(PDFActivity::class.java.name, nextStarted(page).component!!.className)
        // An empty tel gives a toast and no call; a number starts an intent whose data is "tel:"
        // plus the number.
        bridge("system/call/pageInit?tel=")
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast())
        bridge("system/call/pageInit?tel=13800000001")
        assertEquals("tel:13800000001", nextStarted(page).dataString)
        // system/Safari opens the address outside the app as a VIEW intent, with "?from=app" added
        // since the address had no query.
        bridge("system/Safari/pageInit?url=http://h5.example/notice")
        nextStarted(page).let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("http://h5.example/notice?from=app", it.dataString) }
        // imgList is a URL-encoded JSON array: an empty one gives a toast, while two addresses
        // open the photo viewer with them as a list.
        bridge("native/photoViewer/pageInit?imgList=" + Uri.encode("[]"))
        assertEquals("图片数量为0", ShadowToast.getTextOfLatestToast())
        bridge("native/photoViewer/pageInit?imgList=" + Uri.encode("[\"http://h5.example/a.png\",\"http://h5.example/b.png\"]"))
        nextStarted(page).let {
            assertEquals(ViewPagerPhotoActivity::class.java.name, it.component!!.className)
            assertEquals(listOf("http://h5.example/a.png", "http://h5.example/b.png"), it.getStringArrayListExtra("imgList"))
        }

        // the page's file input: the camera / gallery sheet, then the picked image goes back to the page
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var picked: Array<Uri>? = null
        // On this screen the file input opens the camera and gallery sheet instead of a chooser.
        shadow.webChromeClient!!.onShowFileChooser(web, ValueCallback { picked = it }, null)
        val sheet = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(sheet.isShowing)
        sheet.contentView.findViewById<View>(R.id.item_popupwindows_Photo).performClick()
        val gallery = shadowOf(page).nextStartedActivityForResult
        assertEquals(MultiImageSelectorActivity::class.java.name, gallery.intent.component!!.className)
        shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("select_result", arrayListOf("/sdcard/DCIM/a.jpg")))
        assertEquals(listOf(Uri.parse("file:///sdcard/DCIM/a.jpg")), picked!!.toList())
        cameraWithoutAPhotoAnswersNothing(page, web)
        locationIsAskedFor(shadow.webChromeClient!!)

        // relogin clears the login; close finishes the screen.
        bridge("base/relogin/pageInit")
        assertFalse(LoginUtil.isLogin())
        bridge("webview/close/pageInit")
        assertTrue(page.isFinishing)
    }

    @Test
    fun detailPagesOpenLinksInANewScreenAndTheApprovalListReloadsWhenAPageReportsAnApproval() {
        logIn()
        val detail = start(ProjectDetailActivity::class.java,
            Intent().putExtra("url", Constants.webHost + "project?from=app&projectId=P001").putExtra("noTitle", true))
        val web = webOf(detail)
        // In a detail page, webview/open starts a new ProjectDetailActivity with the address plus
        // from=app, instead of loading it in place.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "bridge://app/webview/open/pageInit?url=http://h5.example/workers")
        nextStarted(detail).let {
            assertEquals(ProjectDetailActivity::class.java.name, it.component!!.className)
            assertEquals("http://h5.example/workers?from=app", it.getStringExtra("url"))
        }

        val listUrl = Constants.webHost + "projectApprovalList" + Constants.BASE_WEB_HOST_SUFFIX
        // Kept as a controller so the list can be paused and resumed after the info page reports
        // an approval.
        val list = Robolectric.buildActivity(ApprovalListActivity::class.java, Intent().putExtra("url", listUrl)).setup()
        val listWeb = shadowOf(webOf(list.get()))
        val info = start(PublicWebviewActivity::class.java, Intent().putExtra("url", Constants.webHost + "approvalProcessInfo"))
        val infoWeb = webOf(info)
        shadowOf(infoWeb).webViewClient.shouldOverrideUrlLoading(infoWeb, "bridge://app/base/updateApprovalList/pageInit")
        list.pause().resume()
        // The reload shows up only after the list screen resumes, as a call to the page's
        // loadByFilterEvent.
        assertEquals("javascript:loadByFilterEvent()", listWeb.lastLoadedUrl)
    }

    @Test
    fun pdfViewersLoadTheBundledPdfJsViewerOrRefuseABadAddress() {
        LoginUtil.loginOut()
        val bad = start(PDFActivity::class.java, Intent().putExtra("pdfUrl", "contract.pdf"))
        // webOf waits until the screen has built its WebView; by then an address without a scheme
        // has been refused with a toast and the screen is finishing.
        webOf(bad)
        assertEquals("PDF地址无效，请稍后重试", ShadowToast.getTextOfLatestToast())
        assertTrue(bad.isFinishing)

        val pdf = "http://127.0.0.1:8765/aigx/files/safety-notice.pdf"
        val contract = start(PDFActivity::class.java, Intent().putExtra("pdfUrl", pdf))
        // A valid address loads the bundled pdf.js viewer from assets, with the PDF address
        // URL-encoded as its file parameter.
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(pdf), shadowOf(webOf(contract)).lastLoadedUrl)

        // a signed address keeps its own query when it is handed to the viewer
        val signed = "$pdf?sign=a1&expires=9"
        val viewer = start(PDFWebViewActivity::class.java, Intent().putExtra("pdfUrl", signed).putExtra("title", "合同详情"))
        // Because the whole address is encoded, its sign and expires parameters stay inside file;
        // getQueryParameter decodes it back to the full signed address.
        assertEquals(signed, Uri.parse(shadowOf(webOf(viewer)).lastLoadedUrl).getQueryParameter("file"))
        assertEquals("合同详情", viewer.findViewById<TextView>(R.id.textTitle).text.toString())

        // the viewer page and the pdf.js scripts it names are in the app's assets
        val html = viewer.assets.open("pdfjs/web/viewer.html").bufferedReader().readText()
        // Collects each src of the form "../build/name" in viewer.html and expects exactly the two
        // pdf.js scripts, each present and non-empty in assets.
        Regex("src=\"\\.\\./(build/[^\"]+)\"").findAll(html).map { it.groupValues[1] }.toList().let {
            assertEquals(listOf("build/pdf.min.js", "build/pdf.worker.min.js"), it)
            it.forEach { js -> assertTrue(viewer.assets.open("pdfjs/$js").use { s -> s.available() > 0 }) }
        }
    }

    @Test
    fun webkitPageLoadsItsUrlAndTheJsInterfaceHoldsBackWhileABigPictureShows() {
        LoginUtil.saveToken(token = "t-webkit")
        val url = "http://h5.example/oldpage"
        val page = start(WebkitActivity::class.java, Intent().putExtra("url", url).putExtra("title", "旧页面"))
        val web = webOf(page)
        val shadow = shadowOf(web)
        assertEquals(url, shadow.lastLoadedUrl)
        assertEquals("旧页面", page.findViewById<TextView>(R.id.tv_title_text).text.toString())
        // Unlike the module page, no cookie is set for this address, even though a token is saved.
        assertNull(CookieManager.getInstance().getCookie(url))

        // The object registered under the name "app" is called by reflection, as a page script
        // would call it: status "1" holds back the back button, and "0" lets it through.
        val app = shadow.getJavascriptInterface("app")
        app.javaClass.getMethod("getPictureStatusByJs", String::class.java).invoke(app, "1")
        page.findViewById<View>(R.id.btn_left_back).performClick()
        assertFalse(page.isFinishing)
        app.javaClass.getMethod("getPictureStatusByJs", String::class.java).invoke(app, "0")
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(web, "backtooc://backButtonClick"))
        assertTrue(page.isFinishing)

        // A second webkit screen, started without a title, runs the shared camera and location
        // checks and closes through textClose.
        val other = start(WebkitActivity::class.java, Intent().putExtra("url", url))
        cameraWithoutAPhotoAnswersNothing(other, webOf(other))
        locationIsAskedFor(shadowOf(webOf(other)).webChromeClient!!)
        other.findViewById<View>(R.id.textClose).performClick()
        assertTrue(other.isFinishing)
    }

    @Test
    fun backOrLeavingBeforeTheWebViewIsMadeClosesTheScreen() {
        // A TestScheduler that is never advanced stands in for RxJava's io scheduler, so the io
        // step never runs and back is pressed while no WebView exists yet.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            for (cls in listOf(PublicWebviewActivity::class.java, WebkitActivity::class.java)) {
                val screen = Robolectric.buildActivity(cls, Intent().putExtra("url", "http://h5.example/page")).setup()
                screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                assertTrue(screen.get().isFinishing)
                // Each screen is taken down before the next class is tried.
                screen.pause().stop().destroy()
            }
        } finally {
            // Restores the default io scheduler for the other tests in the process.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }
}

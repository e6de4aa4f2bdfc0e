/*
 * Robolectric tests that drive the message centre the way a user would. Each test logs in through
 * the real login call, starts MainActivity, taps the message tab, and then works on the column
 * lists, the search screen, the detail screen, attachment downloads or signing. The helpers chain
 * together: openMessageTab stores main, column and rows find a column's list, row lays the list
 * out and returns a row view, and openDetail builds the detail activity from the intent that a row
 * click recorded. Downloads must run inside withDownloadService and be polled with
 * waitForDownload. Any change to Constants.BASE_HOST is undone after every test.
 */
package com.solrotra.hjtsupervise.message

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.solrotra.hjtsupervise.MainActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.TestSupport
import com.solrotra.hjtsupervise.TestSupport.waitFor
import com.solrotra.hjtsupervise.message.detail.MessageDetialActivity
import com.solrotra.hjtsupervise.message.detail.MessageSignActivity
import com.solrotra.hjtsupervise.message.search.SearchMesageActivity
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.EmptyPromptView
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.MessageSnapshotGate
import com.liulishuo.filedownloader.message.MessageSnapshotFlow
import com.liulishuo.filedownloader.services.FileDownloadService
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class MessageTest {

    /**
     * Set by openMessageTab, which every test calls first; later steps read the activities that
     * main started from its shadow.
     */
    private lateinit var main: MainActivity
    /**
     * Read when the test instance is created, before any test changes the host, so restoreHost can
     * put the value back.
     */
    private val host = Constants.BASE_HOST

    /**
     * Runs after every test, even a failed one, so a test that points the host at its own server
     * does not leave it set for the next test.
     */
    @After
    fun restoreHost() {
        Constants.BASE_HOST = host
    }

    private fun logIn() {
        // Clears any earlier session first, so the token saved below is the one from this login.
        LoginUtil.loginOut()
        // The password is sent as the uppercase MD5 hex of the plain text, the same conversion
        // that PlainRulesTest checks.
        val password = StringUtil.md5ToHex("Zs123456").toUpperCase()
        // blockingFirst waits for the real login answer; data!! fails the test at once if that
        // answer carries no token.
        val token = NetWorkUtil.create().postLogin(mapOf("loginName" to "zhangsan", "password" to password)).blockingFirst().data!!
        LoginUtil.saveToken(token = token)
        LoginUtil.saveHistoryUserName(RuntimeEnvironment.getApplication(), "zhangsan")
    }

    /** Logs in as zhangsan, starts the main screen and taps the message tab. */
    private fun openMessageTab(): MessageFragment {
        // Called before logIn, so the login request and the screens below run against the backend
        // that freshBackend prepares.
        TestSupport.freshBackend()
        logIn()
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // tab views exist before the click.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.layoutMessage).performClick()
        // The switch to the message fragment may happen later, so waitFor polls until a
        // MessageFragment is attached and visible.
        waitFor { main.supportFragmentManager.fragments.any { it is MessageFragment && it.isVisible } }
        // single throws if there is not exactly one MessageFragment, which makes the test fail at
        // this point.
        return main.supportFragmentManager.fragments.single { it is MessageFragment } as MessageFragment
    }

    /**
     * Picks the column page whose arguments hold this columnId; the tests use "0", "1" and "2",
     * and single fails if no page or more than one matches.
     */
    private fun column(fragment: MessageFragment, id: String) = fragment.childFragmentManager.fragments
        .single { it is MessageListFragment && it.arguments!!.getString("columnId") == id }.view!!

    private fun rows(view: View, id: Int = R.id.recyclerView) = view.findViewById<RecyclerView>(id)

    /** The row at [i], laid out (the pages of the pager are not measured by a screen here). */
    private fun row(list: RecyclerView, i: Int): View {
        // The pages of the pager get no size here, so the list is measured and laid out at exactly
        // 1080 by 5000 pixels first. Without this, findViewHolderForAdapterPosition returns null
        // and the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** [v] as it is drawn on the screen (native graphics). */
    private fun drawn(v: View) = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }

    /** Whether the red unread mark of tab [i] is drawn within the tab. */
    private fun dot(fragment: MessageFragment, i: Int): Boolean {
        // The first child of the tab strip is the LinearLayout that holds the tabs, so its child i
        // is tab i.
        val tabLayout = fragment.view!!.findViewById<FrameLayout>(R.id.tabLayoutMsg)
        val tab = (tabLayout.getChildAt(0) as LinearLayout).getChildAt(i)
        // The whole strip is drawn once, but only the pixel columns from tab.left up to tab.right
        // are searched.
        val shot = drawn(tabLayout)
        // A pixel counts as the mark when its red is above 200 and both green and blue are below
        // 100; a single such pixel anywhere in the tab's columns makes the result true.
        return (tab.left until tab.right).any { x -> (0 until shot.height).any { y ->
            shot.getPixel(x, y).let { Color.red(it) > 200 && Color.green(it) < 100 && Color.blue(it) < 100 } } }
    }

    /**
     * Runs [block] with FileDownloader's download service: Robolectric binds no service, so the bind
     * (to a separate process on a phone) gets the service made in this process, and the storage has
     * room. In one process the new service takes over the line that brings FileDownloader's news
     * back, so the line is given back. The service is let go after, so the next test binds its own.
     */
    private fun withDownloadService(block: () -> Unit) {
        val app = RuntimeEnvironment.getApplication()
        val cls = FileDownloadService.SeparateProcessService::class.java
        // create() runs the service's onCreate in this process, so onBind below returns a working
        // binder.
        val service = Robolectric.buildService(cls).create().get()
        // This has to come after the service is created, because creating the service is what
        // takes the line over.
        MessageSnapshotFlow.getImpl().setReceiver(MessageSnapshotGate())
        // From here on, a bindService call for this component name receives the binder that the
        // service returned from onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, cls), service.onBind(Intent(app, cls)))
        // Reports 1000 blocks for the block count, the free count and the available count of
        // external storage, so a free-space check does not find zero.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000)
        // setup comes after the bind answer is registered, so FileDownloader's first bind reaches
        // the service made above.
        FileDownloader.setup(app)
        try {
            block()
        } finally {
            // The unbind sits in finally, so a failing block still lets the service go.
            FileDownloader.getImpl().unBindService()
        }
    }

    /** Waits for a download: FileDownloader hands its news to the main thread 10 ms later, so the clock moves too. */
    private fun waitForDownload(done: () -> Boolean) = waitFor(10000) {
        // Each poll moves the main looper's clock 20 ms ahead, more than the 10 ms delay, so any
        // pending news is delivered before done() is checked. The 10000 is passed on as waitFor's
        // first argument.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        done()
    }

    /** The detail of the list row [i] of column "全部", opened as the user opens it. */
    private fun openDetail(fragment: MessageFragment, i: Int): MessageDetialActivity {
        // Column "0" is the all-messages list, and it must hold its five rows before a row can be
        // clicked.
        val all = rows(column(fragment, "0"))
        waitFor { all.adapter!!.itemCount == 5 }
        row(all, i).performClick()
        // The click only records the intent in main's shadow; building the activity from
        // nextStartedActivity starts it with the same extras the app would pass.
        val detail = Robolectric.buildActivity(MessageDetialActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Sign records appearing shows that the detail request has answered and its lists are
        // filled.
        waitFor { rows(detail.window.decorView, R.id.recyclerViewSign).adapter!!.itemCount > 0 }
        return detail
    }

    @Test
    fun messageTabListsTheColumnsAndTheDotFollowsTheUnreadRows() {
        val fragment = openMessageTab()
        // The title bar of the message fragment shows the message-centre title.
        assertEquals("消息中心", text(fragment.view!!, R.id.textCenterTitle))
        // Tapping the message tab selects it and deselects the home tab.
        assertTrue(main.findViewById<View>(R.id.layoutMessage).isSelected)
        assertFalse(main.findViewById<View>(R.id.layoutHome).isSelected)
        val all = rows(column(fragment, "0"))
        val todo = rows(column(fragment, "1"))
        val done = column(fragment, "2")
        // The all and to-do columns each hold 5 rows. The done column only needs an adapter to be
        // set, because it has no rows.
        waitFor { all.adapter!!.itemCount == 5 && todo.adapter!!.itemCount == 5 && rows(done).adapter != null }
        // An empty column shows an EmptyPromptView as the second child of its FrameLayout, and it
        // may be added after the adapter, so the test waits for it.
        waitFor { (done as FrameLayout).getChildAt(1) is EmptyPromptView }
        assertEquals(View.VISIBLE, (done as FrameLayout).getChildAt(1).visibility)
        assertEquals("关于报送工资代发月报的提醒", text(row(all, 0), R.id.textDesc))
        assertEquals("省监管中心", text(row(all, 0), R.id.textTitle))
        // Both the all tab and the to-do tab start with the red mark, because both hold unread
        // rows.
        assertTrue(dot(fragment, 0) && dot(fragment, 1))

        // Returns the positions among the five rows whose unread icon is visible; each call lays
        // the list out again through row.
        fun unread() = (0 until 5).filter { row(all, it).findViewById<View>(R.id.imgNoRead).visibility == View.VISIBLE }
        // Rows 0, 2 and 4 start unread.
        assertEquals(listOf(0, 2, 4), unread())
        row(all, 0).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(MessageDetialActivity::class.java.name, opened.component!!.className)
        // The click passes the message id and the row's read state, 0 for unread. The default of 1
        // makes a missing extra fail the check.
        assertEquals("M006", opened.getStringExtra("eaf_id"))
        assertEquals(0, opened.getIntExtra("is_read", 1))
        // Row 0 loses its unread icon on the click itself, without the detail activity ever being
        // built.
        assertEquals(listOf(2, 4), unread())
        // Rows 2 and 4 are still unread, so the mark on the all tab stays.
        assertTrue(dot(fragment, 0))
        row(all, 2).performClick()
        row(all, 4).performClick()
        assertEquals(emptyList<Int>(), unread())
        // Once the last unread rows are read, the marks go from the all tab and the to-do tab
        // alike.
        assertFalse(dot(fragment, 0) || dot(fragment, 1))
    }

    @Test
    fun searchAsksForAKeywordSaysWhenNothingIsFoundAndHighlightsTheFinds() {
        val fragment = openMessageTab()
        // imgRight in the message fragment's title bar starts the search screen.
        fragment.view!!.findViewById<View>(R.id.imgRight).performClick()
        val search = Robolectric.buildActivity(SearchMesageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val go = search.findViewById<View>(R.id.layoutRight)
        val input = search.findViewById<EditText>(R.id.editSearch)
        val empty = search.findViewById<EmptyPromptView>(R.id.emptyView)

        // A keyword of only spaces is treated as empty and answered with a toast.
        input.setText("  ")
        go.performClick()
        assertEquals("请输入需要搜索的内容", ShadowToast.getTextOfLatestToast())

        input.setText("工资")
        go.performClick()
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        // The search runs asynchronously, so the test waits until the adapter holds the two
        // matches.
        waitFor { list.adapter?.itemCount == 2 }
        assertEquals(View.GONE, empty.visibility)
        val title = row(list, 1).findViewById<TextView>(R.id.textTitle).text as Spanned
        assertEquals("农民工工资支付专项整治工作安排", title.toString())
        // Exactly one colour span is allowed, and it must cover the two characters of the keyword
        // where they first appear in the title.
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        assertEquals(title.indexOf("工资"), title.getSpanStart(span))
        assertEquals(title.indexOf("工资") + 2, title.getSpanEnd(span))

        // Tapping a search result opens the detail with that result's message id, just as the list
        // does.
        row(list, 1).performClick()
        val opened = shadowOf(search).nextStartedActivity
        assertEquals(MessageDetialActivity::class.java.name, opened.component!!.className)
        assertEquals("M002", opened.getStringExtra("eaf_id"))

        // A keyword with no match must hide the list and show the empty prompt with its own text.
        input.setText("不存在的词")
        go.performClick()
        waitFor { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)
        assertEquals("未找到内容，换个关键字再搜搜看~", (empty.textView as TextView).text.toString())
        // Only the prompt shows: where the first row was, the screen is one plain colour.
        val shot = drawn(empty.parent as View)
        // Collects every pixel from the top of the shot down to the bottom of the list's first
        // child, a row that the hidden list still holds from the earlier search. One distinct
        // colour means no leftover row is drawn over the prompt.
        val band = (0 until shot.width).flatMap { x -> (0 until list.getChildAt(0).bottom).map { y -> shot.getPixel(x, y) } }
        assertEquals(1, band.toSet().size)
    }

    @Test
    fun detailShowsTheMessageMarksItReadAndDownloadsThenOpensAnAttachment() {
        val fragment = openMessageTab()
        // Opening row 4 is what is expected to mark message M001 as read on the backend, as
        // checked below.
        val detail = openDetail(fragment, 4)
        val screen = detail.window.decorView
        assertEquals("关于开展建筑工地安全生产大检查的通知", text(screen, R.id.textTitle))
        assertEquals("省监管中心", text(screen, R.id.textFrom))
        assertEquals("2024-05-06 09:30:00", text(screen, R.id.textTime))
        // the content goes to the web view as it is, Chinese text and all
        val content = screen.findViewById<ViewGroup>(R.id.layoutContent).getChildAt(0) as WebView
        // lastLoadDataWithBaseURL holds the HTML passed to the web view, compared character for
        // character with no escaping.
        assertEquals("<html><body><p>各监管单位：</p><p>请于5月20日前完成辖区在建工程安全生产检查，并在系统中签收。</p></body></html>",
            shadowOf(content).lastLoadDataWithBaseURL.data)
        // Page 1 with size 10 of column "0" covers all five messages, so M001 is among the rows.
        val mine = mapOf("page" to 1, "size" to 10, "columnId" to "0")
        // Polls the list API until M001 reports CWR_IS_READ 1, because the detail tells the
        // backend in the background.
        waitFor { NetWorkUtil.create().getMessageList(mine).blockingFirst().result_data!!.rows!!.single { it.CWR_MESSAGE_ID == "M001" }.CWR_IS_READ == 1 }

        val records = rows(screen, R.id.recyclerViewSign)
        // Record row 1 shows a confirmed status with its opinion text.
        assertEquals("已确认", text(row(records, 1), R.id.textStatus))
        assertEquals("已安排各区开展检查", text(row(records, 1), R.id.textDesc))
        assertEquals("已启封", text(row(records, 2), R.id.textStatus))
        // A record with no opinion hides textDesc instead of showing it empty.
        assertEquals(View.GONE, row(records, 2).findViewById<View>(R.id.textDesc).visibility)

        val files = rows(screen, R.id.recyclerViewFile)
        assertEquals("安全检查通知", text(row(files, 0), R.id.textName))
        assertEquals("0.69KB", text(row(files, 0), R.id.textStatus))
        // Both downloads start inside the service scope, and the wait ends only when both rows
        // show their textRead mark.
        withDownloadService {
            row(files, 0).performClick()
            row(files, 1).performClick()
            waitForDownload { (0..1).all { row(files, it).findViewById<View>(R.id.textRead).visibility == View.VISIBLE } }
        }
        for ((saved, served) in listOf("安全检查通知_M001.pdf" to "safety-notice.pdf", "检查记录表_M001.xlsx" to "site-check.xlsx")) {
            // Each saved file is named from the attachment name, an underscore, the message id and
            // the served file's suffix, and its bytes must equal the backend's file exactly.
            assertArrayEquals(File("stubs/backend/files/$served").readBytes(), File(detail.fileDownPath, saved).readBytes())
        }

        // Tapping an attachment that is already downloaded opens it instead of fetching it again.
        row(files, 0).performClick()
        val view = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content", view.data!!.scheme)
        // The file is offered as a content URI through the app's FileProvider with a read grant;
        // the path starts with the provider's "external" root.
        assertEquals("com.solrotra.hjtsupervise.fileprovider", view.data!!.authority)
        assertEquals("application/pdf", view.type)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("/external/hjtSuperviseFile/安全检查通知_M001.pdf", view.data!!.path)
    }

    @Test
    fun downloadShowsARealPercentageCopesWithAnUnknownSizeAndReportsAFailure() {
        val fragment = openMessageTab()
        // Holds every response body at the quarter mark until the test has seen the progress, then
        // lets it finish.
        val half = CountDownLatch(1)
        var pdfAsks = 0
        // Port 0 lets the system pick a free port, read back below from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A thread pool keeps one handler that is blocked on half from holding up the other
        // requests.
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { ex ->
            // The pdf fails once, then comes with its size (asked for as a range); the other file comes without one.
            val pdf = ex.requestURI.path.endsWith(".pdf")
            // The first pdf request gets a 500 with no body (length -1), so the first tap must
            // fail.
            if (pdf && ++pdfAsks == 1) {
                ex.sendResponseHeaders(500, -1)
            } else if (pdf && ex.requestHeaders.getFirst("Range") == "bytes=0-0") {
                ex.responseHeaders.add("Content-Range", "bytes 0-0/1000")
                ex.sendResponseHeaders(206, 1)
                ex.responseBody.write(7)
            } else {
                if (pdf) ex.responseHeaders.add("Content-Range", "bytes 0-999/1000")
                // The pdf is sent with a length of 1000. The other file is sent with length 0,
                // which HttpServer sends chunked with no length, so its size stays unknown.
                ex.sendResponseHeaders(if (pdf) 206 else 200, if (pdf) 1000L else 0L)
                // 250 bytes are flushed before the wait. 250 out of 1000 is the 25% expected for
                // the pdf, while the file of unknown size can only show 0%.
                ex.responseBody.write(ByteArray(250))
                ex.responseBody.flush()
                half.await()
                ex.responseBody.write(ByteArray(750))
            }
            ex.close()
        }
        server.start()
        try {
            // Points the downloads at this server; restoreHost puts the old host back after the
            // test.
            Constants.BASE_HOST = "http://127.0.0.1:${server.address.port}/"
            // The detail is opened after the host change, so its attachment links point at this
            // server.
            val files = rows(openDetail(fragment, 4).window.decorView, R.id.recyclerViewFile)
            fun status(i: Int) = text(row(files, i), R.id.textStatus)

            withDownloadService {
                row(files, 0).performClick()
                // The failed first try leaves an error status on the row and shows a toast.
                waitForDownload { status(0) == "下载错误" }
                assertEquals("下载出错请再试一次", ShadowToast.getTextOfLatestToast())

                // A second tap retries the download, and this time the range probe and the full
                // body both succeed.
                row(files, 0).performClick()
                waitForDownload { status(0) == "25%" }
                row(files, 1).performClick()
                waitForDownload { status(1) == "0%" }
                // Releases both handlers, which then send their last 750 bytes.
                half.countDown()
                waitForDownload { (0..1).all { row(files, it).findViewById<View>(R.id.textRead).visibility == View.VISIBLE } }
            }
        } finally {
            // Counted down again in finally, so no handler thread stays blocked when the test
            // fails early; counting below zero has no effect on a CountDownLatch.
            half.countDown()
            // stop(0) closes the server without waiting for exchanges to end.
            server.stop(0)
        }
    }

    @Test
    fun signNeedsAnOpinionThenReloadsTheDetailAndTheListsAndReopensToReconfirm() {
        val fragment = openMessageTab()
        val detail = openDetail(fragment, 4)
        val screen = detail.window.decorView
        val sign = screen.findViewById<View>(R.id.btnSign)
        assertEquals(View.VISIBLE, sign.visibility)
        sign.performClick()
        // Signing is started for a result, so the detail hears back when signing ends.
        val asked = shadowOf(detail).nextStartedActivityForResult
        assertEquals(MessageSignActivity::class.java.name, asked.intent.component!!.className)
        val signing = Robolectric.buildActivity(MessageSignActivity::class.java, asked.intent).setup().get()
        val confirm = signing.findViewById<TextView>(R.id.textRight)
        val opinion = signing.findViewById<EditText>(R.id.editSign)
        assertEquals("确认", confirm.text.toString())
        // Confirm starts disabled and stays disabled for an opinion made only of spaces.
        assertFalse(confirm.isEnabled)
        opinion.setText("   ")
        assertFalse(confirm.isEnabled)
        // performClick calls the listener even on a disabled view, so this checks that the
        // listener itself refuses the blank opinion.
        confirm.performClick()
        assertEquals("请输入处理意见", ShadowToast.getTextOfLatestToast())

        opinion.setText("已安排检查")
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        // The sign request is asynchronous, and the screen finishes once it succeeds.
        waitFor { signing.isFinishing }
        assertEquals("签收成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Constants.Cont.ACTIVITY_RESULT, shadowOf(signing).resultCode)
        val done = rows(column(fragment, "2"))
        // The done column of the fragment that is already open fills with the signed message,
        // without the tab being reopened.
        waitFor { done.adapter!!.itemCount == 1 }
        assertEquals("关于开展建筑工地安全生产大检查的通知", text(row(done, 0), R.id.textDesc))

        // Robolectric does not deliver the result on its own, so it is handed to the detail, which
        // then reloads its records.
        shadowOf(detail).receiveResult(asked.intent, Constants.Cont.ACTIVITY_RESULT, null)
        val records = rows(screen, R.id.recyclerViewSign)
        // The new record appears first, with the opinion entered above.
        waitFor { text(row(records, 0), R.id.textStatus) == "已确认" }
        assertEquals("已安排检查", text(row(records, 0), R.id.textDesc))

        sign.performClick()
        // A second sign turns the button text into reconfirm, enables it at once and fills in the
        // earlier opinion.
        val again = Robolectric.buildActivity(MessageSignActivity::class.java, shadowOf(detail).nextStartedActivityForResult.intent).setup().get()
        assertEquals("再次确认", text(again.window.decorView, R.id.textRight))
        assertTrue(again.findViewById<View>(R.id.textRight).isEnabled)
        assertEquals("已安排检查", text(again.window.decorView, R.id.editSign))
    }
}

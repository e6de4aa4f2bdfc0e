/*
 * Robolectric tests that call framework and widget classes directly, without going through app
 * screens. Network parts are checked against a small HttpServer on port 8766: per-method base
 * URLs, multipart uploads with progress, and writing a response body to a file. Other tests check
 * the dialog and fragment base classes, the density change, the cache, Glide URL handling, camera
 * frame decoding, several dialogs, the spinner, the adapters, the service lookup, the countdown
 * button and the empty prompt. Shared helpers build a plain activity, run the main looper, and
 * read icons and texts. JavaJpegYuvImage is installed only for the camera test.
 */
package com.solrotra.hjtsupervise.parts

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.android.framework.base.BaseDialogFragment
import com.android.framework.base.BaseFragment
import com.android.framework.extension.toast
import com.android.framework.network.BaseUrl
import com.android.framework.network.FileProgress
import com.android.framework.network.Progress
import com.android.framework.network.RetrofitClient
import com.android.framework.network.UploadUtils
import com.android.framework.network.observers.FunctionDownload
import com.android.framework.utils.Density
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.TestSupport
import com.solrotra.hjtsupervise.domain.Project
import com.solrotra.hjtsupervise.util.CameraBitmapUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.GlideImageLoadUtil
import com.solrotra.hjtsupervise.util.RxAnsyUtil
import com.solrotra.hjtsupervise.widget.EmptyPromptView
import com.solrotra.hjtsupervise.widget.MySpinnerView
import com.solrotra.hjtsupervise.widget.ServiceUtils
import com.solrotra.hjtsupervise.widget.SimpleIconTextAdapter
import com.solrotra.hjtsupervise.widget.SimpleTextAdapter
import com.solrotra.hjtsupervise.widget.SpinnerViewListenerInterface
import com.solrotra.hjtsupervise.widget.TimeButton
import com.solrotra.hjtsupervise.widget.dialog.ApplyLLDialog
import com.solrotra.hjtsupervise.widget.dialog.BindMobileDialog
import com.solrotra.hjtsupervise.widget.dialog.ButtomDialogView
import com.solrotra.hjtsupervise.widget.dialog.CautionDialog
import com.solrotra.hjtsupervise.widget.dialog.DeviceMakeSelectDialog
import com.solrotra.hjtsupervise.widget.dialog.nearbyproject.ProjectNearbyDialog
import com.gyf.barlibrary.ImmersionBar
import com.sun.net.httpserver.HttpServer
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowToast
import retrofit2.http.GET
import retrofit2.http.Query
import java.io.File
import java.io.OutputStream
import java.net.InetSocketAddress
import java.time.Duration

/** Parts nothing in the app calls yet, called as their signatures offer. */
@RunWith(RobolectricTestRunner::class)
class PartsTest {

    interface TwoHosts {
        @GET("admin/app/getupgradeinfo")
        fun upgradeInfo(@Query("packageName") packageName: String): Observable<String>

        @BaseUrl("http://localhost:8766/")
        @GET("other/ping")
        fun ping(): Observable<String>
    }

    /**
     * The smallest BaseDialogFragment: a layout id and one text set in onInitView, enough to see
     * the base class inflate, style and size it.
     */
    class ProbeDialog : BaseDialogFragment() {
        override fun setLayoutId() = R.layout.item_simple_text
        override fun onInitView(rootView: View) {
            rootView.findViewById<TextView>(R.id.textName).text = "probe"
        }
    }

    /**
     * Counts onCreateImmersionBar calls, so the test can see when the base fragment makes its bar.
     */
    class ProbeFragment : BaseFragment() {
        var barsMade = 0
        override fun setLayoutId() = R.layout.item_simple_text
        override fun onInitView(rootView: View) {}
        override fun onCreateImmersionBar(immersionBar: ImmersionBar) {
            barsMade++
        }
    }

    /**
     * The defaults give the empty template passed to getCacheData, and data class equality lets
     * the value read back be compared with the one saved.
     */
    data class Cached(val name: String = "", val count: Int = 0)

    /** Test stand-in for the JPEG codec of YuvImage, which Robolectric lacks: NV21 to RGB, then Bitmap.compress. */
    @Implements(YuvImage::class)
    class JavaJpegYuvImage {
        /**
         * The YuvImage being compressed; its width, height and bytes are read from it.
         */
        @RealObject
        lateinit var real: YuvImage

        @Implementation
        fun compressToJpeg(rectangle: Rect, quality: Int, stream: OutputStream): Boolean {
            val w = real.width
            val d = real.yuvData
            // Kotlin bytes are signed, so "and 0xff" turns each one into 0 to 255.
            fun at(i: Int) = d[i].toInt() and 0xff
            fun c(v: Double) = v.toInt().coerceIn(0, 255)
            val pixels = IntArray(w * real.height) { i ->
                val uv = w * real.height + i / w / 2 * w + i % w / 2 * 2
                // V comes before U in each pair, and both are centred by subtracting 128.
                val (y, v, u) = Triple(at(i).toDouble(), at(uv) - 128, at(uv + 1) - 128)
                // The usual full-range YCbCr to RGB formulas are used, and each channel is clamped
                // to 0 to 255.
                Color.rgb(c(y + 1.402 * v), c(y - 0.344 * u - 0.714 * v), c(y + 1.772 * u))
            }
            // Builds the decoded pixels into a bitmap and lets Bitmap.compress write the JPEG at
            // the requested quality; its result is returned.
            return Bitmap.createBitmap(pixels, w, real.height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream)
        }
    }

    /**
     * A plain Activity taken through setup(), used as the context for the dialogs and views below.
     */
    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Runs all work queued on the main looper now, such as the list layout posted after a dialog
     * is shown.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Compares icons by the resource id their drawable was created from.
     */
    private fun icon(v: View) = shadowOf((v as ImageView).drawable).createdFromResId
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** A second server on localhost:8766 (runs hold the 8765 lock): answers the path, keeps the bodies. */
    private fun secondServer(bodies: MutableList<String>) =
            HttpServer.create(InetSocketAddress("127.0.0.1", 8766), 0).apply {
                createContext("/") { ex ->
                    bodies.add(String(ex.requestBody.readBytes()))
                    // Answering with the request path lets a caller tell which path reached this
                    // server.
                    val answer = ex.requestURI.path.toByteArray()
                    ex.sendResponseHeaders(200, answer.size.toLong())
                    // use closes the response stream, which ends the exchange.
                    ex.responseBody.use { it.write(answer) }
                }
                start()
            }

    /**
     * Collects every Progress report into list, in the order the reports arrive.
     */
    private fun progressTo(list: MutableList<Progress>) = object : FileProgress {
        override fun onProgress(progress: Progress) {
            list.add(progress)
        }
    }

    @Test
    fun createForBaseUrlSendsTheAnnotatedCallToItsOwnHostAndTheRestToTheBaseUrl() {
        // Called before createForBaseUrl, so the call without @BaseUrl has a backend to answer it.
        TestSupport.freshBackend()
        val server = secondServer(ArrayList())
        try {
            val api = RetrofitClient.createForBaseUrl(TwoHosts::class.java)
            // ping answers with its own path, which shows it reached port 8766.
            assertEquals("/other/ping", api.ping().blockingFirst())
            // The answer to upgradeInfo contains a "code" field, not a path, so it came from the
            // main backend.
            assertTrue(api.upgradeInfo("com.solrotra.hjtsupervise").blockingFirst().contains("\"code\""))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun uploadUtilsSendsParamsAndTheFileAsFile0ReportingProgress() {
        val bodies = ArrayList<String>()
        val server = secondServer(bodies)
        // 20000 "x" characters, all of which are searched for in the body received.
        val file = File.createTempFile("upload", ".txt").apply { writeText("x".repeat(20000)) }
        val seen = ArrayList<Progress>()
        try {
            val body = UploadUtils.buildRequestBody(mapOf("projectId" to "p1"), file.path).listener(progressTo(seen))
            // Sent with a plain OkHttpClient: execute blocks until the server answers, and close
            // releases the response.
            OkHttpClient().newCall(Request.Builder().url("http://localhost:8766/upload").post(body).build()).execute().close()
            // Progress may be reported on another thread, so the test waits for at least one
            // report.
            TestSupport.waitFor { seen.isNotEmpty() }
            assertEquals(100, seen.last().progress)
            // The final report gives 100% with a current size equal to the whole multipart body
            // length, not only the file's 20000 bytes.
            assertEquals(body.contentLength(), seen.last().currentSize)
            // A plain parameter is sent as its own form part with a Content-Length header; "p1" is
            // 2 bytes long.
            assertTrue(bodies[0].contains("name=\"projectId\"\r\nContent-Length: 2\r\n\r\np1"))
            // The file goes under the field name file0 with its own file name.
            assertTrue(bodies[0].contains("name=\"file0\"; filename=\"${file.name}\""))
            assertTrue(bodies[0].contains("x".repeat(20000)))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun functionDownloadWritesTheBodyToAFileReportingProgress() {
        // Bytes 0, 1 and onward wrap past 127 into negatives, so a wrong order or offset would
        // change the content.
        val bytes = ByteArray(10000) { it.toByte() }
        // A new body is made for each use, since an OkHttp ResponseBody can be read only once.
        fun body() = ResponseBody.create(MediaType.parse("application/pdf"), bytes)
        // The file is deleted right away to leave a unique folder path that does not exist yet;
        // the download still lands inside it.
        val dir = File.createTempFile("down", "").apply { delete() }
        val seen = ArrayList<Progress>()
        val file = Observable.just(body())
                .flatMap(FunctionDownload().fileName("a.pdf").savePath(dir.path).listener(progressTo(seen)))
                .blockingFirst()
        TestSupport.waitFor { seen.isNotEmpty() }
        // The returned File is savePath joined with fileName.
        assertEquals(File(dir, "a.pdf"), file)
        assertArrayEquals(bytes, file.readBytes())
        assertEquals(100, seen.last().progress)
        // Without a name or folder: a time stamp with the content type's suffix, on external storage.
        val named = Observable.wrap(FunctionDownload().apply(body())).blockingFirst()
        // The name must be digits followed by .pdf, the suffix taken from the application/pdf
        // type.
        assertTrue(named.name.matches(Regex("\\d+\\.pdf")))
        assertArrayEquals(bytes, named.readBytes())
    }

    @Test
    fun baseDialogFragmentShowsItsLayoutInTheMyDialogStyle() {
        // A FragmentActivity is needed for its supportFragmentManager.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ProbeDialog()
        fragment.show(activity.supportFragmentManager, "probe")
        // show commits asynchronously, so the test waits until the dialog is up.
        TestSupport.waitFor { fragment.dialog?.isShowing == true }
        assertEquals("probe", text(fragment.dialog.window!!.decorView, R.id.textName))
        // Reads windowIsTranslucent from the dialog's theme; true shows that the base class's
        // style was applied.
        val style = fragment.dialog.context.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent))
        assertTrue(style.getBoolean(0, false))
        // Both size fields must be positive once the dialog is showing.
        assertTrue(fragment.mWidth > 0 && fragment.mHeight > 0)
    }

    @Test
    fun frameworkFragmentsMakeTheirBarWhenAddedOutsideAPagerAndDropAToastOnceDetached() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ProbeFragment()
        // commitNow adds the fragment at once to the activity's content view, not inside a pager.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // One add makes exactly one bar.
        assertEquals(1, fragment.barsMade)

        // A framework Fragment that was never attached: toast must quietly do nothing rather than
        // throw.
        android.app.Fragment().toast("late")
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun densityFitsTheWidthTo360dpAndResetsIt() {
        val activity = activity()
        val metrics = activity.resources.displayMetrics
        // The starting density and dpi are kept so the test can check that reset brings them back.
        val density = metrics.density
        val dpi = metrics.densityDpi
        Density.setDefaultOrientation(activity)
        // Density becomes the width in pixels divided by 360, so 360 dp fill the width; a width of
        // 1080 px gives 3.0.
        assertEquals(metrics.widthPixels / 360f, metrics.density, 0.0001f)
        // densityDpi becomes 160 times that density, truncated to an Int; 1080 px gives 480.
        assertEquals((160 * metrics.widthPixels / 360f).toInt(), metrics.densityDpi)
        Density.resetDisplayMetrics(activity)
        // A delta of 0 demands the exact starting value.
        assertEquals(density, metrics.density, 0f)
        assertEquals(dpi, metrics.densityDpi)
    }

    @Test
    fun rxAnsyUtilWritesTheCacheAndReadsItBack() {
        // IO work runs on the trampoline, that is on the calling thread, so each save is done
        // before the reads start.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            RxAnsyUtil.saveCacheData("parts_object", Cached("a", 2))
            RxAnsyUtil.saveCacheData("parts_text", "plain")
            val read = ArrayList<Any>()
            val next = object : RxAnsyUtil.Companion.IRxNext {
                override fun doNext(obj: Any) {
                    read.add(obj)
                }
            }
            // The Cached() template decides the type of the value read back.
            RxAnsyUtil.getCacheData("parts_object", Cached(), next)
            RxAnsyUtil.getCacheData("parts_text", next)
            // A key that was never saved comes back as an empty string, so doNext still runs for
            // it.
            RxAnsyUtil.getCacheData("parts_missing", next)
            TestSupport.waitFor { read.size == 3 }
            // The three reads arrive in the order they were asked for.
            assertEquals(listOf(Cached("a", 2), "plain", ""), read)
        } finally {
            // Reset in finally, so later tests get the real IO scheduler back.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
    }

    @Test
    fun glideImageLoadUtilPrefixesRelativePathsAndShowsTheFallbackForNoUrl() {
        val util = GlideImageLoadUtil.getinstance()
        // A relative path loses its leading slash and gets BASE_HOST in front of it, while a full
        // https address is returned unchanged.
        assertEquals(Constants.BASE_HOST + "a/b.png", util.getloadImageUrl("/a/b.png"))
        assertEquals("https://img.example/c.png", util.getloadImageUrl("https://img.example/c.png"))
        val view = ImageView(activity())
        // A null URL shows the fallback image.
        util.loadImageFromUrl(null, view)
        assertEquals(R.mipmap.img_80x80, icon(view))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [JavaJpegYuvImage::class])
    fun cameraFrameTurned270DegreesDecodesUpright() {
        val camera = Camera.open()
        // A 32 by 16 preview size is set on the camera that is passed to decodeToBitMap with the
        // frame.
        camera.parameters = camera.parameters.apply { setPreviewSize(32, 16) }
        // Y: the left half of the 32x16 frame white, the right half black; U and V grey.
        val frame = ByteArray(32 * 16 * 3 / 2) { i -> if (i >= 32 * 16) -128 else if (i % 32 < 16) -21 else 16 }
        val bitmap = CameraBitmapUtil.decodeToBitMap(frame, camera)!!
        assertEquals(16, bitmap.width)
        // Turning by 270 degrees swaps the sides, giving 16 wide by 32 high.
        assertEquals(32, bitmap.height)
        // After the turn the frame's left half is at the bottom; getPixelsBGR gives 3 bytes a pixel.
        val rgb = CameraBitmapUtil.getPixelsBGR(bitmap)!!
        // In a 16-wide bitmap, pixel (row, column) starts at byte (row*16 + column)*3. Row 28,
        // column 8 lies in the bottom part and must be bright; row 4, column 8 lies in the top
        // part and must be dark. Only the first byte of each pixel is checked.
        assertTrue(rgb[(28 * 16 + 8) * 3].toInt() and 0xff > 200)
        assertTrue(rgb[(4 * 16 + 8) * 3].toInt() and 0xff < 50)
    }

    @Test
    fun buttomDialogListsItemsMarksThePickAndCloses() {
        val dialog = ButtomDialogView(activity())
        var picked = ""
        dialog.setTitle("选择类型")
        dialog.setData(listOf("甲", "乙"))
        // Position 1 is preselected and shows the pressed icon.
        dialog.setCurrPosition(1)
        dialog.setOnClickListener(object : ButtomDialogView.OnClickListener {
            override fun onClick(selectStr: String, position: Int) {
                // Records the picked text, its position and getCurrPosition at call time, which
                // shows the position is updated before the listener runs.
                picked = "$selectStr $position ${dialog.getCurrPosition()}"
            }
        })
        dialog.show()
        // The list is laid out by work posted to the main looper, so it must run before rows are
        // read.
        idle()
        val rows = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("选择类型", text(dialog.window!!.decorView, R.id.textTitle))
        assertEquals(listOf("甲", "乙"), (0..1).map { text(rows.getChildAt(it), R.id.textName) })
        assertEquals(R.mipmap.gjt_ico_fbtz_select_unpress, icon(rows.getChildAt(0).findViewById(R.id.imgSelect)))
        assertEquals(R.mipmap.gjt_ico_fbtz_select_press, icon(rows.getChildAt(1).findViewById(R.id.imgSelect)))
        // Tapping row 0 reports "甲" at position 0 and closes the dialog.
        rows.getChildAt(0).performClick()
        assertEquals("甲 0 0", picked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cautionBindMobileApplyAndMakeDialogsReportTheirButtons() {
        val a = activity()
        // CautionDialog: message and button text; the button closes it and tells the listener.
        var cautionClicks = 0
        // setMessage returns the dialog, which lets the calls chain.
        val caution = CautionDialog(a).setMessage("电量不足")
        caution.setButtonText("知道了")
        caution.setOnClickListener { cautionClicks++ }
        caution.show()
        assertEquals("电量不足", text(caution.window!!.decorView, R.id.tv_message))
        assertEquals("知道了", text(caution.window!!.decorView, R.id.btn_positive))
        caution.findViewById<View>(R.id.btn_positive).performClick()
        assertEquals(1, cautionClicks)
        assertFalse(caution.isShowing)
        // BindMobileDialog: the advice; Next tells the listener and closes.
        var bound = false
        val bind = BindMobileDialog(a)
        bind.setOnClickListener { bound = true }
        bind.show()
        assertTrue(text(bind.window!!.decorView, R.id.testMsg).contains("你立即绑定手机号码"))
        bind.findViewById<View>(R.id.btnNext).performClick()
        assertTrue(bound)
        assertFalse(bind.isShowing)
        // ApplyLLDialog: its four values; Commit passes the trimmed mobile and leaves it open.
        var mobile = ""
        // Each setter returns the dialog, so all four values can be set in one chain.
        val apply = ApplyLLDialog(a).setName("张三").setClassName("一班").setClassTime("9:00").setll("5")
        apply.setOnClickListener { mobile = it }
        apply.show()
        assertEquals(listOf("张三", "一班", "9:00", "5"), listOf(R.id.textFaceName, R.id.textClassName,
                R.id.textClassTime, R.id.textll).map { text(apply.window!!.decorView, it) })
        // Spaces around the number are trimmed before the listener gets it.
        apply.findViewById<EditText>(R.id.editMobile).setText(" 13800000001 ")
        apply.findViewById<View>(R.id.btnCommit).performClick()
        assertEquals("13800000001", mobile)
        // Unlike the other dialogs here, Commit leaves this one open.
        assertTrue(apply.isShowing)
        // DeviceMakeSelectDialog: a tapped make is the one checked; Next passes it.
        var make = ""
        val makes = DeviceMakeSelectDialog(a)
        makes.setOnClickListener { make = it }
        makes.show()
        // Tapping the KT row checks imgKT and unchecks imgSR.
        makes.findViewById<View>(R.id.layoutKT).performClick()
        assertEquals(R.mipmap.gjt_ico_yz_check, icon(makes.findViewById(R.id.imgKT)))
        assertEquals(R.mipmap.gjt_ico_yz_uncheck, icon(makes.findViewById(R.id.imgSR)))
        makes.findViewById<View>(R.id.btnNext).performClick()
        // Next reports the checked make as "KT".
        assertEquals("KT", make)
    }

    @Test
    fun nearbyProjectDialogListsProjectsWithDistanceAndReportsTheTap() {
        val dialog = ProjectNearbyDialog(activity())
        // The first project has a distance of 12.346 and a contractor; the second has neither.
        val first = Project(projectName = "一号楼", contractorUnitName = "建工公司", distance = 12.346)
        dialog.setProjectData("2", listOf(first, Project(projectName = "二号楼")))
        var tapped: Project? = null
        dialog.setOnClickListener(object : ProjectNearbyDialog.OnClickListener {
            override fun onItemClick(bean: Project?) {
                tapped = bean
            }
        })
        dialog.show()
        idle()
        assertEquals("您附近1km内有2个工程", text(dialog.window!!.decorView, R.id.textProjectCount))
        val rows = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        // 12.346 is shown rounded to two places with "m" added: 12.35m.
        assertEquals(listOf("一号楼", "建工公司", "12.35m"), listOf(R.id.textProjectName, R.id.textSgName,
                R.id.textProjectRange).map { text(rows.getChildAt(0), it) })
        // A project with no distance shows 0m.
        assertEquals("0m", text(rows.getChildAt(1), R.id.textProjectRange))
        rows.getChildAt(0).performClick()
        // The listener gets the same Project instance that was passed in, not a copy.
        assertSame(first, tapped)
    }

    @Test
    fun spinnerShowsTheDefaultItemAndThePickFromItsPopup() {
        val a = activity()
        val spinner = MySpinnerView<String>(a)
        a.setContentView(spinner)
        val events = ArrayList<String>()
        // The default index is set before initData, so initData can show it and report it.
        spinner.setDefaultData(1)
        spinner.initData(a, listOf("一", "二", "三"), object : SpinnerViewListenerInterface<String> {
            override fun spinnerItemOnClick(bean: String) { events.add("pick $bean") }
            override fun defaultSpinnerItem(bean: String) { events.add("default $bean") }
            override fun getSpinnerTitle(bean: String) = "第$bean"
        }, spinner)
        // The title shows the default item's text, and defaultSpinnerItem has run once.
        assertEquals("第二", spinner.titleTextView.text.toString())
        spinner.findViewById<View>(R.id.layout_spinner).performClick()
        // The popup that the tap opens is found through the application's shadow.
        val popup = shadowOf(a.application).latestPopupWindow
        val list = popup.contentView as ListView
        assertEquals(listOf("第一", "第二", "第三"), (0..2).map { list.adapter.getItem(it) })
        // performItemClick with position 2 and id 2 picks "三": the title updates, the pick is
        // reported and the popup closes.
        list.performItemClick(null, 2, 2)
        assertEquals("第三", spinner.titleTextView.text.toString())
        assertEquals(listOf("default 二", "pick 三"), events)
        assertFalse(popup.isShowing)
    }

    @Test
    fun simpleAdaptersShowTheirTextsAndTheIconGridOfQuarterCells() {
        val a = activity()
        // Each list is laid out at 320 by 4000 pixels so that every row gets a view.
        fun laidOut(adapter: RecyclerView.Adapter<*>) = RecyclerView(a).apply {
            layoutManager = LinearLayoutManager(a)
            this.adapter = adapter
            measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 320, 4000)
        }
        val texts = laidOut(SimpleTextAdapter(listOf("甲", "乙")))
        assertEquals(listOf("甲", "乙"), (0 until texts.childCount).map { text(texts.getChildAt(it), R.id.textName) })
        // A null list gives 0 items.
        assertEquals(0, SimpleTextAdapter(null).itemCount)
        // Without data the icon grid still shows 8 cells, each a quarter of the screen width.
        val icons = laidOut(SimpleIconTextAdapter(null))
        assertEquals(8, icons.childCount)
        // The cell width comes from the screen width divided by 4, not from the 320 px width of
        // the list.
        assertEquals(a.resources.displayMetrics.widthPixels / 4, icons.getChildAt(0).layoutParams.width)
    }

    @Test
    fun serviceUtilsFindsRunningServicesByClassName() {
        val app = RuntimeEnvironment.getApplication()
        // With no services registered, it returns null rather than an empty set.
        assertNull(ServiceUtils.getAllRunningService(app))
        // Registers one running service through the ActivityManager shadow.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(
                ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, "com.example.SyncService") }))
        assertEquals(setOf("com.example.SyncService"), ServiceUtils.getAllRunningService(app))
        assertTrue(ServiceUtils.isServiceRunning(app, "com.example.SyncService"))
        // stopService returns false for a class that is not running.
        assertFalse(ServiceUtils.stopService(app, "com.example.NoSuchService"))
    }

    @Test
    fun timeButtonCountsDownSixtySecondsThenOffersTheCodeAgain() {
        val a = activity()
        val button = TimeButton(a)
        a.setContentView(button)
        var taps = 0
        button.setOnItemClickListener { taps++ }
        fun shown(): String {
            // Each read draws the button into a 1 by 1 bitmap first, then returns its text.
            button.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
            return button.text.toString()
        }
        assertEquals("获取短信验证码", shown())
        button.performClick()
        // Running the main looper takes the first tick posted by the click.
        idle()
        assertFalse(button.isEnabled)
        assertEquals("59秒后重新获取", shown())
        // A tap during the countdown does not reach the listener again, so the count stays at 1.
        button.performClick()
        assertEquals(1, taps)
        // After 58 more seconds the countdown has gone from 59 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58))
        assertEquals("1秒后重新获取", shown())
        // Two more seconds end the count, and the button is enabled again with its first text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(button.isEnabled)
        assertEquals("获取短信验证码", shown())
    }

    @Test
    fun emptyPromptViewShowsItsTextAndImage() {
        val view = EmptyPromptView(activity())
        view.setPromptText("暂无数据")
        // A null text keeps the text set before.
        view.setPromptText(null as String?)
        assertEquals("暂无数据", (view.textView as TextView).text.toString())
        // The image view shows the resource that was set.
        view.setEmptyImage(R.mipmap.ico_error_404)
        assertEquals(R.mipmap.ico_error_404, icon(view.imageView))
    }
}

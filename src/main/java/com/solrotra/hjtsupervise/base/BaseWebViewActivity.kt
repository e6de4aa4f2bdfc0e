/*
 * Hosts an X5 web view that loads a page and then serves requests that the page sends as URLs with
 * the "bridge" scheme. It also hands photos the user picks back to the page's file inputs.
 * onInitView sets up the window and reads the login token into map on an IO thread. It then builds
 * the web view on the main thread, wires its clients, calls the initWebView hook and loads the
 * "url" extra behind a session cookie. Bridge URLs are routed by their path segments to handlers
 * that answer through javascript: URLs, start other screens or call open hooks. A pending chooser
 * callback is settled in onActivityResult or dismissPop.
 */
package com.solrotra.hjtsupervise.base

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.domain.UserInfo
import com.solrotra.hjtsupervise.project.detail.PDFActivity
import com.solrotra.hjtsupervise.util.CallPhoneUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.FileUtil
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.PictureUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.dialog.NormalDialog
import com.solrotra.hjtsupervise.widget.webview.PDFWebViewActivity
import com.solrotra.hjtsupervise.widget.webview.X5WebView
import com.google.gson.Gson
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray

/**
 * Subclasses supply the title bar through setTitleLayout and setTitleText, and can override the
 * open hooks to react to page loads, opened URLs, nav buttons and the back key.
 */
abstract class BaseWebViewActivity : BaseSelectImgActivity() {

    /**
     * Created in createWebView only after the token lookup emits, so it is not set during
     * onInitView; code that can run earlier checks isInitialized first.
     */
    protected lateinit var mWebView: X5WebView
    /**
     * Subscription to the token lookup; it is disposed in onDestroy.
     */
    private var mDisposable: Disposable? = null
    /**
     * Pending callback from openFileChooser, which takes one Uri; it is answered once and then set
     * to null.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending callback from onShowFileChooser, which takes an array; it is answered once and then
     * set to null, like uploadMessage.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    private var mfileChooserParams: WebChromeClient.FileChooserParams? = null
    var mBigPictureStatus = false// 大图片是否显示 及相应处理

    protected var mTitleView: View? = null
    /**
     * Filled with the Authorization token on an IO thread before the web view is created.
     */
    val map: MutableMap<String, String> by lazy { mutableMapOf<String, String>() }
    /**
     * Decides whether a bridge webview/open URL loads in this web view (true) or goes to
     * onLoadNewUrl (false).
     */
    var mIsInnerOpenWebView: Boolean = true // url重定向时，判断是内部还是外部打开
    /**
     * Set to false in onPageStarted and to true in onPageFinished, and only when that callback
     * gets a non-null view.
     */
    var mIsPageLoadFinished: Boolean = false // 页面是否加载完成

    override fun setLayoutId(): Int = R.layout.activity_base_webview

    /**
     * setTitleLayout runs before getIntentData because getIntentData may call setTitleText.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        immersionBar.statusBarColor(R.color.white).statusBarDarkFont(true, 0.2f).init()
        setTitleLayout()
        getIntentData()
        initOnClick()
        window.setFormat(PixelFormat.TRANSLUCENT)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Emits one empty string after storing the token; only that emission, delivered on the
        // main thread, leads to createWebView. onError does nothing, so a failing token lookup
        // leaves the screen with no web view.
        Observable
            .create(ObservableOnSubscribe<String> { e ->
                map["Authorization"] = LoginUtil.getToken()

                e.onNext("")
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    mDisposable = d
                }

                override fun onNext(t: String) {
                    createWebView()
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView() {
        // Makes the CookieSyncManager instance that syncCookie later gets with getInstance on
        // versions below Lollipop.
        CookieSyncManager.createInstance(this)
        mWebView = X5WebView(this)
        mWebView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        //将WebView控件添加到当前布局中
        findViewById<FrameLayout>(R.id.content_layout).addView(mWebView, 0)

        //设置WebView属性，能够执行Javascript脚本
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        mWebView.settings.domStorageEnabled = true
        mWebView.settings.setAppCacheEnabled(true)
        // The app cache is switched on, but this mode has pages loaded without using the cache.
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebView.requestFocusFromTouch()



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page contents stays off on KitKat and later.
            WebView.setWebContentsDebuggingEnabled(false)
        }
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
                // Reset at each start so subclasses can tell a page that is still loading from one
                // that is done.
                mIsPageLoadFinished = false
                val pb = findViewById<ProgressBar>(R.id.webView_progress_bar)
                pb.visibility = View.VISIBLE
                onLoadStarted(url)
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                if (webView != null) {
                    // Titles longer than 10 characters are cut: a 14-character title shows its
                    // first 10 characters plus "...".
                    var title = webView.title ?: ""
                    if (title.length > 10) {
                        title = title.substring(0, 10) + "..."
                    }
                    setTitleText(title)
                    mIsPageLoadFinished = true
                    onLoadFinished(url)
                }
            }

            // Overload for API 21 and later; both overloads send bridge URLs to
            // dealWithSpecialUrl, whose true result keeps the web view from navigating to them.
            @TargetApi(21)
            override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest?): Boolean {
                LogUtils.e("shouldOverrideUrlLoading 1")
                val uri = request?.url
                return if (uri != null && "bridge" == uri.scheme) {
                    dealWithSpecialUrl(uri)
                } else {
                    super.shouldOverrideUrlLoading(webView, request)
                }
            }

            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                LogUtils.e("shouldOverrideUrlLoading 2")
                val uri = Uri.parse(url)
                LogUtils.e("shouldOverrideUrlLoading 2 uri", "uri = $uri")
                return if ("bridge" != uri.scheme) {
                    super.shouldOverrideUrlLoading(webView, url)
                } else dealWithSpecialUrl(uri)
            }

            override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?, sslError: SslError?) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError)
                // Any certificate error cancels the load instead of going on.
                sslErrorHandler?.cancel()
            }
        }
        //配置权限（同样在WebChromeClient中实现）
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, progress: Int) {
                super.onProgressChanged(webView, progress)
                val pb = findViewById<ProgressBar>(R.id.webView_progress_bar)
                pb.progress = progress
                // The bar is hidden at 100 and shown again by onPageStarted on the next load.
                if (progress == 100) {
                    pb.visibility = View.GONE
                }
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String?, geolocationPermissionsCallback: GeolocationPermissionsCallback?) {
                // The page gets the location only when the user allows it, each time it asks. X5's own
                // default allows every page, so it is not called.
                NormalDialog.Builder(this@BaseWebViewActivity)
                    .setMessage("${origin}请求获取您的位置")
                    .setNegativeButton("拒绝") { dialog, _ -> dialog?.dismiss(); geolocationPermissionsCallback?.invoke(origin, false, false) }
                    .setPositiveButton("允许") { dialog, _ -> dialog?.dismiss(); geolocationPermissionsCallback?.invoke(origin, true, false) }
                    .create().apply { setCancelable(false) }.show()
            }

            // Returning true tells the web view that the app will answer filePathCallback itself;
            // the stored callback is settled later in onActivityResult or dismissPop.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                uploadMessageAboveL = filePathCallback
                mfileChooserParams = fileChooserParams

                getJSPhotoNums()
                showAtLocation(mWebView)
                return true
            }

            // Older single-file path; its callback is kept in uploadMessage and answered with one
            // Uri or null.
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                uploadMessage = uploadMsg
                getJSPhotoNums()
                showAtLocation(mWebView)
            }

        }
        // Runs after both clients are set and before the first load, so a subclass can change
        // settings or clients.
        initWebView()

        // With no "url" extra, nothing is loaded.
        if (intent.hasExtra("url")) {
            val url = intent.getStringExtra("url")
            LogUtils.d("url = $url")
            loadUrl(url)
        }
    }

    open fun initWebView() {

    }

    private fun dealWithSpecialUrl(uri: Uri): Boolean {
        val pathSegmentList = uri.pathSegments
        if (pathSegmentList.size >= 3) {
            val firstPath = pathSegmentList[0]
            val secondPath = pathSegmentList[1]
            when (firstPath) {
                "base" -> webViewJsBase(uri)
                "dialog" -> {
                }
                "navbar" -> dealNavbar(uri)
                "system" -> dealSystem(uri)
                "native" -> dealNative(uri)
                "webview" -> {
                    // "close" and "goBackList" both step back in history, or finish the screen
                    // when there is no history.
                    when (secondPath) {
                        "close", "goBackList" -> goBack()
                        "open" -> {
                            val openUrl = webViewJsOpen(uri)
                            // The URL built by webViewJsOpen, with from=app, either replaces the
                            // current page or goes to the subclass.
                            if (mIsInnerOpenWebView) {
                                LogUtils.d("内部打开url")
                                mWebView.loadUrl(openUrl)
                            } else {
                                onLoadNewUrl(openUrl, uri)
                            }
                        }
                        else -> dealWebView(uri)
                    }
                }
            }
        }
        // Every bridge URL is consumed here, whether it was handled or not.
        return true
    }

    /**
     * 处理 bridge://webview/ 开头的其他url
     * @param uri
     */
    open fun dealWebView(uri: Uri) {
        // Assumes at least two path segments; dealWithSpecialUrl only calls it after checking for
        // three.
        val pathSegmentList = uri.pathSegments
        val secondPath = pathSegmentList[1]
        when (secondPath) {
            "openFile" -> {
                val schemeSpecificPart = uri.schemeSpecificPart
                // Takes the text after the last "pageInit?url=". If that marker is missing, the
                // whole scheme-specific part is used.
                val split = schemeSpecificPart.split("pageInit?url=")
                split.last().apply {
                    // Non-PDF targets get from=app through webViewJsOpen and go to onLoadNewUrl.
                    // PDF targets go to the PDF viewer exactly as written, with no suffix.
                    if (!this.endsWith(".pdf")) {
                        val openUrl = webViewJsOpen(uri)
                        onLoadNewUrl(openUrl, uri)
                    } else {
                        /**
                         * //合同信息
                         * bridge://webview/openFile/pageInit?url=%E7%AD%89.pdf
                         */
                        toPdfWebView(split.last())
                    }
                }
            }
            else -> {
            }
        }
    }

    open fun onLoadFinished(url: String?) {

    }

    open fun onLoadStarted(url: String?) {

    }

    /**
     * Default hook that ignores the URL; subclasses override it to open URLs outside this web
     * view.
     */
    open fun onLoadNewUrl(url: String, uri: Uri): Boolean {
        return true
    }

    /**
     * Called with the text and callback query values of a navbar rightTextNavButton request.
     */
    open fun onRightTextNavButton(text: String, callback: String) {
    }

    /**
     * Return false to have the back key swallowed without navigating; the default goes back.
     */
    open fun onKeyDownBack(): Boolean {
        return true
    }

    /**
     * bridge://system/ 开头的处理
     * @param uri
     */
    open fun dealSystem(uri: Uri) {
        val secondPath = uri.pathSegments[1]
        when (secondPath) {
            "call" -> { // 电话
                // getQueryParameter decodes the value; an empty or missing tel shows a toast
                // instead of dialing.
                val tel = uri.getQueryParameter("tel")
                if (!StringUtil.isEmpty(tel)) {
                    CallPhoneUtil().call(this, tel)
                } else {
                    toast("手机号不正确")
                }
            }
            "screenshot" -> // 截屏
                PictureUtil.saveBitmap(PictureUtil.captureWebView1(mWebView.capturePicture()), "aa")
            "Safari" -> {// 打开系统浏览器
                val i_show_url = Intent()
                i_show_url.action = "android.intent.action.VIEW"
                val openUrl = webViewJsOpen(uri)
                // A PDF target is wrapped in the query string of an online document viewer so the
                // system browser can show it; other targets are opened as they are.
                var openPdfUrl = if (uri.schemeSpecificPart.split("pageInit?url=").last().endsWith(".pdf")) {
                    "https://docs.google.com/viewerng/viewer?url=$openUrl"
                } else {
                    openUrl
                }
                i_show_url.data = Uri.parse(openPdfUrl)
                startActivity(i_show_url)
            }
            "showSoftKeyBoard" -> {
                LogUtils.d("打开软键盘")
                mWebView.requestFocus(View.FOCUS_DOWN)
                val keyboard = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // toggleSoftInput switches the keyboard's state, so it shows the keyboard when it
                // is hidden.
                keyboard.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    open fun dealNative(uri: Uri) {
        val pathSegmentList = uri.pathSegments
        val secondPath = pathSegmentList[1]
        when (secondPath) {
            "photoViewer" -> {
                val imgList = uri.getQueryParameter("imgList")
                // imgList must be a JSON array; each element is read as a string. An empty array
                // shows a toast.
                val jsonArray = JSONArray(imgList)
                val list = ArrayList<String>()
                for (index in 0 until jsonArray.length()) {
                    list.add(jsonArray.getString(index))
                }
                if (list.isNotEmpty()) {
                    val intent = Intent()
                    intent.putStringArrayListExtra("imgList", list)
                    toActivity(ViewPagerPhotoActivity::class.java, intent)
                } else {
                    toast("图片数量为0")
                }
            }
        }
    }

    /**
     * bridge://base/ 开头的处理
     * @param uri
     */
    private fun webViewJsBase(uri: Uri) {
        val pathSegmentList = uri.pathSegments
        val secondPath = pathSegmentList[1]
        when (secondPath) {
            "getUserOrgType" -> {
                // Answers through callBackOrgTypeFunc with the user's org type, or with '0' when
                // no user is logged in.
                if (LoginUtil.getLoginData() != null) {
                    val orgType = LoginUtil.getLoginData()!!.orgType
                    mWebView.loadUrl("javascript:callBackOrgTypeFunc('$orgType')")
                } else {
                    mWebView.loadUrl("javascript:callBackOrgTypeFunc('0')")
                }
            }
            "getUserInfo" -> {
                val user: UserInfo? = LoginUtil.getLoginData()
                if (user != null) {
                    var strUserInfo = Gson().toJson(user)
                    // Backslashes are doubled so the JSON survives the single-quoted JS literal. A
                    // quote that Gson writes as \" becomes \\", and the JS string then gives back
                    // \" to the page's parser.
                    mWebView.loadUrl("javascript:callBackUserInfoFunc('${strUserInfo.replace("\\", "\\\\")}')")
                }
            }
            "relogin" -> {
                LoginUtil.loginOut()
            }
            "getOldSessionId" -> {
                // Always answers with an empty string.
                mWebView.loadUrl("javascript:callBackOldSessionId('')")
            }
            "updateApprovalList" -> {
                // Tells EventBus subscribers that the approval list should refresh; no values are
                // passed besides the event code.
                EventBus.getDefault().post(MessageEvent(EventCode.Cont.UPDATE_APPROVAL_LIST, "", ""))
            }
            "getNowProject" -> {
            }
            "openContract" -> {
                // Unlike toPdfWebView, this passes the URL with from=app added by webViewJsOpen.
                val intent = Intent()
                intent.putExtra("pdfUrl", webViewJsOpen(uri))
                intent.putExtra("noTitle", false)
                intent.putExtra("title", "合同详情")
                toActivity(PDFActivity::class.java, intent)
            }
            else -> {
            }
        }
    }

    /**
     * 处理 bridge://navbar/ 开头的url
     * @param uri
     */
    private fun dealNavbar(uri: Uri) {
        val pathSegmentList = uri.pathSegments
        val secondPath = pathSegmentList[1]
        when (secondPath) {
            "rightTextNavButton" -> {
                val callback = uri.getQueryParameter("callback")
                val text = uri.getQueryParameter("text")
                onRightTextNavButton(text, callback)
            }
            else -> {
            }
        }
    }

    /**
     * 处理 bridge情况下打开url
     * @param uri
     */
    private fun webViewJsOpen(uri: Uri): String {
        val schemeSpecificPart = uri.schemeSpecificPart
        val split = schemeSpecificPart.split("pageInit?url=")
        var url = split.last()
        if (!url.endsWith("from=app")) {
            if (url.contains("?") and !url.contains("from=app")) {
                url += "&from=app"
            } else {
                url += Constants.Cont.BASE_WEB_HOST_SUFFIX
            }
        }
        return url
    }

    private fun toPdfWebView(pdfUrl: String) {
        val intent = Intent()
        intent.putExtra("pdfUrl", pdfUrl)
        intent.putExtra("noTitle", false)
        intent.putExtra("title", "合同详情")
        toActivity(PDFWebViewActivity::class.java, intent)
    }

    /**
     * dealWebViewResult checks resultCode for every request code before the chooser callbacks are
     * handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dealWebViewResult(resultCode, data)
        if (uploadMessage != null || uploadMessageAboveL != null) {
            // Any result other than OK answers both callbacks with null. The web view has to get
            // an answer before it can offer another chooser.
            if (resultCode != Activity.RESULT_OK) {
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL!!.onReceiveValue(null)
                    uploadMessageAboveL = null
                }
                if (uploadMessage != null) {
                    uploadMessage!!.onReceiveValue(null)
                    uploadMessage = null
                }
            } else {//RESULT_OK
                var results: Uri? = null
                if (requestCode == Constants.REQUEST_CODE_PHOTO_GALLERY) {
                    // Gallery results come as a list of file paths under "select_result"; data is
                    // assumed non-null here.
                    val pathList = data!!.getStringArrayListExtra("select_result")
                    onPhotoGalleryResult(pathList)

                } else if (requestCode == Constants.REQUEST_CODE_PHOTO_CAMERA) {

                    // tempFile is the camera output set up in the base class. results stays null
                    // when no file exists at the resolved path.
                    val uri = Uri.fromFile(tempFile)
                    val path = FileUtil.getRealFilePathFromUri(this, uri)
                    if (hasFile(path)) {
                        results = Uri.fromFile(File(path))
                    }

                    if (uploadMessageAboveL != null) {
                        // The array callback gets a one-element array, or null when the photo file
                        // is missing.
                        uploadMessageAboveL!!.onReceiveValue(results?.let { arrayOf(it) })
                        uploadMessageAboveL = null
                    } else if (uploadMessage != null) {
                        uploadMessage!!.onReceiveValue(results)
                        uploadMessage = null
                    }
                }
            }
        }
    }

    private fun dealWebViewResult(resultCode: Int, data: Intent?) {
        // Branches on resultCode, not requestCode. A card read loads the ID-number input page with
        // the read number; creating a record reloads the current page.
        when (resultCode) {
            Constants.Cont.ACTIVITY_RESULT_READ_CARD -> {
                val idCardNum = data?.getStringExtra("idCardNum")
                mWebView.loadUrl(Constants.Cont.webHost + "inputidnumber" + Constants.Cont.BASE_WEB_HOST_SUFFIX + "&id=" + idCardNum)
            }
            Constants.Cont.ACTIVITY_RESULT_CREATE_BZ -> {
                mWebView.reload()
            }
        }

    }

    private fun getJSPhotoNums() {
    }

    /**
     * 从相册选择返回的数据的处理
     *
     * @param pathList
     */
    private fun onPhotoGalleryResult(pathList: ArrayList<String>) {
        // Each path becomes a file Uri. The array callback gets all of them, while the single-file
        // callback gets only the first, or null for an empty list.
        val results = arrayListOf<Uri>()
        pathList.forEach { s ->
            val uri = Uri.fromFile(File(s))
            results.add(uri)
        }

        if (uploadMessageAboveL != null) {
            if (results.size > 0) {
                uploadMessageAboveL?.onReceiveValue(results.toTypedArray())
            }
            uploadMessageAboveL = null
        } else if (uploadMessage != null) {
            uploadMessage?.onReceiveValue(results.firstOrNull())
            uploadMessage = null
        }

    }

    private fun initOnClick() {
    }

    open fun goBack() {
        // Back can arrive before the web view exists, so the screen finishes in that case.
        if (::mWebView.isInitialized && mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }

    }

    abstract fun setTitleLayout()

    abstract fun setTitleText(title: String?)

    /**
     * The title extra is cut the same way as page titles (10 characters plus "..."), and noTitle
     * hides the whole title layout.
     */
    protected fun getIntentData() {
        var title = intent.getStringExtra("title")
        if (StringUtil.isNotEmpty(title)) {
            if (title.length > 10) {
                title = title.substring(0, 10) + "..."
            }
            setTitleText(title)
        }
        val noTitle = intent.getBooleanExtra("noTitle", false)
        if (noTitle) {
            val layoutTitle = findViewById<FrameLayout>(R.id.layoutTitle)
            layoutTitle.visibility = View.GONE
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is always consumed here; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Before the web view is made there is no page to go back in: back closes the screen.
            if (!::mWebView.isInitialized) {
                finish()
            } else if (onKeyDownBack()) {
                goBack()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the screen becomes visible again; keyboardEnable lets the layout move for
        // the soft keyboard.
        immersionBar.fitsSystemWindows(true)//使用该属性,必须指定状态栏颜色
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarWithKitkatEnable(false)//是否可以修改安卓4.4和emui3.X手机导航栏颜色，默认为true,不推荐修改
                .init()
    }

    override fun finish() {
        super.finish()
        // Finishing plays no exit animation.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // Disposed first, then the web view is torn down only if it was created.
        mDisposable?.dispose()
        if (::mWebView.isInitialized) mWebView.destroy()
        super.onDestroy()
    }

    /**
     * Answers any pending chooser callback with null and clears it, so the page is not left
     * waiting when the picker goes away.
     */
    override fun dismissPop() {

        if (uploadMessageAboveL != null) {
            uploadMessageAboveL!!.onReceiveValue(null)
            uploadMessageAboveL = null
        }
        if (uploadMessage != null) {
            uploadMessage!!.onReceiveValue(null)
            uploadMessage = null
        }
    }

    /**
     * Returns false when the file is missing or when File() throws, for example on a null path.
     */
    private fun hasFile(path: String?): Boolean {
        var result = false
        try {
            val file = File(path)
            if (file.exists()) {
                result = true
            }
        } catch (e: Exception) {
            result = false
        }

        return result
    }

    private fun loadUrl(url: String) {
        // add cookie
        syncCookie(url)
        mWebView.loadUrl(url)
    }

    /**
     * Removes session cookies, then sets JSESSIONID to the current token along with separate
     * Domain and Path entries for the URL. It flushes before loading, using CookieSyncManager
     * below Lollipop and CookieManager.flush from Lollipop on.
     */
    private fun syncCookie(url: String) {
        val cookieManager = CookieManager.getInstance()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookie()
            CookieSyncManager.getInstance().sync()
        } else {
            cookieManager.removeSessionCookies(null)
            cookieManager.flush()
        }

        val sessionToken = LoginUtil.getToken()
        val cookieAuthorization = String.format("JSESSIONID=%s", sessionToken)

        cookieManager.setCookie(url, cookieAuthorization)
        cookieManager.setCookie(url, "Domain=.webhost.example")
        cookieManager.setCookie(url, "Path=/")

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync()
        } else {
            CookieManager.getInstance().flush()
        }
    }


    /**
     * On versions below Lollipop this only shows a toast; on later versions it does nothing.
     */
    fun getCapturePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            toast("安卓版本过低，不能截图")
        }
    }
}

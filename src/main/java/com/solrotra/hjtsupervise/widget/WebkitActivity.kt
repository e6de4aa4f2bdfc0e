/*
 * Hosts one web page inside the app, with a native title bar, back handling, cookie setup and file
 * upload. onInitView applies the Intent's title and flags, then reads the login token on an IO
 * thread; only after that does createWebView run on the main thread, build the WebView and load
 * the Intent's url. Back navigation from the title button, the back key and `backtooc` links all
 * goes through goBack, which the page can block through the JS bridge. File-input requests from
 * the page store a pending callback and open the inherited picker popup; onActivityResult or
 * dismissPop must then answer that callback and clear it.
 */
package com.solrotra.hjtsupervise.widget

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseSelectImgActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.FileUtil
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.dialog.NormalDialog

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

class WebkitActivity : BaseSelectImgActivity() {
    /**
     * Pending upload callbacks: uploadMessageAboveL comes from onShowFileChooser and takes an
     * array, uploadMessage comes from the openFileChooser overloads and takes one Uri. Each is set
     * to null once answered, so a stale callback is never answered twice.
     */
    private var mfileChooserParams: WebChromeClient.FileChooserParams? = null
    private var uploadMessage: ValueCallback<Uri>? = null
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    private val FILECHOOSER_RESULTCODE_5 = 12
    private val FILECHOOSER_RESULTCODE = 13
    /**
     * Written by the JS bridge and read by goBack; while it is true, the back button, the back key
     * and the backtooc link all do nothing.
     */
    var mBigPictureStatus = false  // WebView页面是否处于切换图片状态
    private lateinit var mWebView: WebView
    private var mDisposable: Disposable? = null
    /**
     * Filled with the Authorization token by the IO-thread step in onInitView, before the WebView
     * is created.
     */
    val map: MutableMap<String, String> by lazy {
        mutableMapOf<String, String>()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_h5_clause
    }

    /**
     * getIntentData and initOnClick run before the WebView exists, so a back tap in that gap
     * reaches goBack's isInitialized check and simply finishes.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        immersionBar
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true, 0.2f)
            .init()
        getIntentData()
        initOnClick()
        window.setFormat(PixelFormat.TRANSLUCENT)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The token is read on an IO thread, and onNext is delivered on the main thread because
        // createWebView touches views. Only one item is emitted; with the empty onError, a failing
        // getToken leaves the screen with no WebView.
        Observable.create(ObservableOnSubscribe<String> { e ->
            map["Authorization"] = LoginUtil.getToken()
            e.onNext("")
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        // Kept so onDestroy can dispose it, which drops a late onNext and stops
                        // createWebView from running on a destroyed activity.
                        mDisposable = d
                    }

                    override fun onNext(t: String) {
                        createWebView()
                    }

                    override fun onError(e: Throwable) {

                    }
                })

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView() {
        mWebView = WebView(this)
        mWebView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // Index 0 puts the WebView first in the FrameLayout, so the other children of
        // content_layout, such as the progress bar, draw above it.
        findViewById<FrameLayout>(R.id.content_layout).addView(mWebView, 0)
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.setJavaScriptCanOpenWindowsAutomatically(true) //允许JS自动打开窗口
        // Exposed to page scripts as `app`: a call of app.getPictureStatusByJs("1") sets the flag,
        // and any other string clears it. WebView runs these calls on its own background thread,
        // not the main thread.
        mWebView.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun getPictureStatusByJs(status: String) {
                LogUtils.d("getPictureStatusByJs", status)
                if ("1" == status) {
                    mBigPictureStatus = true
                } else {
                    mBigPictureStatus = false
                }
            }
        }, "app")
        val url = intent.getStringExtra("url")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false)
        }
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Shown again at the start of every page; onProgressChanged hides it when progress
                // reaches 100.
                findViewById<ProgressBar>(R.id.webView_progress_bar).visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (view != null) {
                    // The page's title replaces the one from the Intent. A 12-character title
                    // keeps its first 10 characters plus "...", giving 13 characters.
                    var title = view.title ?: ""
                    if (title.length > 10) {
                        title = title.substring(0, 10) + "..."
                    }
                    findViewById<TextView>(R.id.tv_title_text).text = title
                }
            }

            override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
            ): Boolean {
                val uri = Uri.parse(url)
                LogUtils.d("shouldOverrideUrlLoading", uri.scheme)
                if (uri.scheme.equals("backtooc")) {
                    if (uri.authority.equals("backButtonClick")) {
                        goBack()
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        mWebView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(webView: WebView, i: Int) {
                super.onProgressChanged(webView, i)
                // The value runs from 0 to 100, and 100 means the load is complete.
                findViewById<ProgressBar>(R.id.webView_progress_bar).progress = i
                if (i == 100) {
                    findViewById<ProgressBar>(R.id.webView_progress_bar).visibility = View.GONE
                }
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                // The page gets the location only when the user allows it, each time it asks.
                NormalDialog.Builder(this@WebkitActivity)
                    .setMessage("${origin}请求获取您的位置")
                    .setNegativeButton("拒绝") { dialog, _ -> dialog?.dismiss(); callback?.invoke(origin, false, false) }
                    .setPositiveButton("允许") { dialog, _ -> dialog?.dismiss(); callback?.invoke(origin, true, false) }
                    .create().apply { setCancelable(false) }.show()
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            /*
             * 配置Android与html文件的上传文件控件兼容
             */
            override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
            ): Boolean {
                // Returning true tells WebView that the app will answer filePathCallback itself.
                // That answer comes later from onActivityResult, onPhotoGalleryResult or
                // dismissPop.
                uploadMessageAboveL = filePathCallback
                mfileChooserParams = fileChooserParams
                getJSPhotoNums()
                showAtLocation(mWebView)
                return true
            }

            override fun openFileChooser(
                    uploadMsg: ValueCallback<Uri>,
                    acceptType: String,
                    capture: String
            ) {
                // All three openFileChooser overloads do the same thing: store the single-Uri
                // callback and show the same picker popup as onShowFileChooser.
                uploadMessage = uploadMsg
                getJSPhotoNums()
                showAtLocation(mWebView)
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                uploadMessage = uploadMsg
                getJSPhotoNums()
                showAtLocation(mWebView)
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                uploadMessage = uploadMsg
                getJSPhotoNums()
                showAtLocation(mWebView)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                LogUtils.d("Console", "message = " + consoleMessage?.message() +
                    "lineNumber" + consoleMessage?.lineNumber() +
                    "messageLevel" + consoleMessage?.messageLevel()
                )
                return super.onConsoleMessage(consoleMessage)
            }
        }

        loadUrl(url)
    }

    /**
     * 返回选择的文件路径
     */
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Nothing is pending, for example when the result belongs to another request started by
        // this activity.
        if (uploadMessage == null && uploadMessageAboveL == null) {
            return
        }
        // On cancel or failure, both callbacks get null so the page's file input resets and can
        // ask again.
        if (resultCode != RESULT_OK) {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL?.onReceiveValue(null)
                uploadMessageAboveL = null
            }
            if (uploadMessage != null) {
                uploadMessage?.onReceiveValue(null)
                uploadMessage = null
            }
            return
        }
        var result: Uri? = null
        // The gallery result carries the chosen file paths under "select_result";
        // onPhotoGalleryResult turns them into Uris and answers the callback.
        if (requestCode == Constants.REQUEST_CODE_PHOTO_GALLERY) {
            var picPathList = data?.getStringArrayListExtra("select_result")
            onPhotoGalleryResult(picPathList!!)
        } else if (requestCode == Constants.REQUEST_CODE_PHOTO_CAMERA) {
            // tempFile is the camera output file set up by the base class. It becomes a Uri only
            // if the file exists, so an empty capture sends null, or a null array to the array
            // callback.
            val path = FileUtil.getRealFilePathFromUri(this,
                    Uri.fromFile(tempFile))
            if (hasFile(path)) {
                result = Uri.fromFile(File(path))
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL?.onReceiveValue(result?.let { arrayOf(it) })
                uploadMessageAboveL = null

            } else if (uploadMessage != null) {
                uploadMessage?.onReceiveValue(result)
                uploadMessage = null
            }
        }
    }

    private fun pushToJs(degree: Int) {
        LogUtils.d("获取图片角度", degree)
        mWebView.loadUrl("javascript:getPhoto($degree)")
    }

    private fun getJSPhotoNums() {
    }

    /**
     * Each path becomes a file Uri. With 3 paths, the array callback gets all 3, while the single
     * callback gets only the first, or null if the list is empty.
     */
    private fun onPhotoGalleryResult(list: ArrayList<String>) {
        val datas = mutableListOf<Uri>()
        for (str in list) {
            val data = Uri.fromFile(File(str))
            datas.add(data)
        }
        if (uploadMessageAboveL != null) {
            if (datas.size > 0) {
                uploadMessageAboveL?.onReceiveValue(datas.toTypedArray())
            }
            uploadMessageAboveL = null
        } else if (uploadMessage != null) {
            uploadMessage?.onReceiveValue(datas.firstOrNull())
            uploadMessage = null
        }
    }

    /**
     * Runs when the picker popup closes without a choice; both callbacks get null and are cleared,
     * the same way as a cancelled activity result.
     */
    override fun dismissPop() {
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL?.onReceiveValue(null)
            uploadMessageAboveL = null
        }
        if (uploadMessage != null) {
            uploadMessage?.onReceiveValue(null)
            uploadMessage = null
        }
    }

    /**
     * Any exception while checking the path counts as a missing file.
     */
    fun hasFile(path: String): Boolean {
        try {
            val f = File(path)
            return f.exists()
        } catch (e: Exception) {
            return false
        }
    }

    private fun initOnClick() {
        // The back arrow steps back through the page history first, while the close text at 319
        // finishes the activity whatever the history or picture state.
        findViewById<ImageButton>(R.id.btn_left_back).setOnClickListener {
            goBack()
        }
        findViewById<TextView>(R.id.textClose).setOnClickListener {
            finish()
        }
    }

    /**
     * Example: with two pages in history, the first call returns to the earlier page and a second
     * call finishes the activity. While the page reports picture mode, calls are ignored.
     */
    private fun goBack() {
        if (!mBigPictureStatus) {
            if (::mWebView.isInitialized && mWebView.canGoBack()) {
                mWebView.goBack()
            } else {
                finish()
            }
        }
    }

    // 调用页面中的callListEvent方法
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun closeBigPictureByJs() {
        var msg: String = "aaaaaaaa"
        mWebView.loadUrl("javascript:callListEvent('$msg')")
    }

    // 标题取自Intent，超过10个字符时截断
    private fun getIntentData() {
        var title =intent.getStringExtra("title")
        if (StringUtil.isNotEmpty(title)) {
            if (title.length > 10) {
                title = title.substring(0, 10) + "..."
            }
            findViewById<TextView>(R.id.tv_title_text).text = title
        }

        // When noTitle is true, the whole native title bar is hidden and the page fills the
        // screen.
        val noTitle = intent.getBooleanExtra("noTitle", false)
        if (noTitle) {
            findViewById<View>(R.id.layoutTitleH5).visibility = View.GONE
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is always consumed, so in picture mode it does nothing instead of closing
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        // Runs on every start, so the status-bar settings are applied again after the user returns
        // from the picker or the camera.
        super.onStart()
        //重新适配状态栏，适配webView
        immersionBar
            .fitsSystemWindows(true)
            .keyboardEnable(true)
            .statusBarDarkFont(true, 0.2f)
            .navigationBarWithKitkatEnable(false)
            .init()
    }

    override fun finish() {
        super.finish()
        // Passing 0 and 0 turns off the exit animation.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // The isInitialized guard is needed because the WebView is never created if the token step
        // did not finish.
        mDisposable?.dispose()
        if (::mWebView.isInitialized) mWebView.destroy()
        super.onDestroy()
    }

    private fun loadUrl(url: String) {
        // Cookies are set before the load so that the first request already carries the session.
        syncCookie(url)
        mWebView.loadUrl(url)
    }

    /**
     * Session cookies for every host are cleared first. Only urls whose host passes
     * isSessionCookieHost then get a JSESSIONID equal to the login token. The log records only
     * whether cookies exist, never their values, and the final flush or sync writes the changes to
     * storage.
     */
    fun syncCookie(url: String) {
        val cookiemanager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookiemanager.removeSessionCookies(null)
            cookiemanager.flush()
        } else {
            cookiemanager.removeSessionCookie()
            CookieSyncManager.getInstance().sync()
        }
        if (isSessionCookieHost(url)) {
            val session = LoginUtil.getToken()
            cookiemanager.setCookie(url, String.format("JSESSIONID=%s", session))
            cookiemanager.setCookie(url, "Domain=.webapp.example")
            cookiemanager.setCookie(url, "Path=/")
        }
        val cookies = cookiemanager.getCookie(url)
        LogUtils.d("cookies", if (cookies.isNullOrEmpty()) "none" else "set")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync()
        } else {
            CookieManager.getInstance().flush()
        }
    }

    /**
     * Example: "webapp.example" and "m.webapp.example" match, while "otherwebapp.example" does
     * not, because the suffix check needs the leading dot. A url with no host returns false.
     */
    private fun isSessionCookieHost(url: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        return host.equals("webapp.example", ignoreCase = true) ||
            host.endsWith(".webapp.example", ignoreCase = true)
    }

}

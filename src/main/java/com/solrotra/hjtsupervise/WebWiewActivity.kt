/*
 * Shows a web page in an X5WebView built at runtime, under a title bar whose back button and Back
 * key step back through page history before closing. onInitView fills the title from the intent,
 * then stores the login token in map on an IO thread. Back on the main thread it creates the view
 * and loads the "url" extra. Page events drive the progress bar and title, and weixin or alipay
 * links are handed to other apps. A file input on the page parks the page's callback in one of two
 * fields and opens a picker, and onActivityResult answers whichever callback is set and clears it.
 */
package com.solrotra.hjtsupervise

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.webview.X5WebView
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

/**
 * WebView
 */
open class WebWiewActivity : MyBaseActivity() {

    /**
     * Set by the single-Uri openFileChooser path before the picker opens, then answered and nulled
     * in onActivityResult.
     */
    private var mUploadCallbackBelowFive: ValueCallback<Uri>? = null
    /**
     * Set by onShowFileChooser and answered in onActivityResultAboveL, which may pass several
     * Uris.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Request code both for starting the picker and for recognising its result.
     */
    private val FILECHOOSER_RESULTCODE = 10000

    private var mWebView: X5WebView? = null
    private var mDisposable: Disposable? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_h5_clause
    }

    /**
     * Prefix that decides whether the first load carries the headers in map.
     */
    private val mAuthorizeUrl = Constants.webHost + "authorize"

    /**
     * Headers for the first load. Authorization is written on the IO thread before onNext triggers
     * createWebView, so the token is already present when it is read.
     */
    val map by lazy { mutableMapOf<String, String>() }

    override fun onInitView(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        immersionBar.statusBarColor(R.color.white).statusBarDarkFont(true, 0.2f).init()

        getIntentData()

        initOnClick()

        //设置webView透明，解决背景白色闪动问题
        window.setFormat(PixelFormat.TRANSLUCENT)
        //解决web软键盘的顶起问题
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Emits once, after the token has been stored. Because of observeOn, onNext and so
        // createWebView run on the main thread, where views may be touched.
        Observable.create<String> { e->
            map["Authorization"] = LoginUtil.getToken()
            e.onNext("")
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String>{
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Kept so onDestroy can dispose it and stop a late onNext from building a
                        // view during teardown.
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
        // Index 0 puts the web view beneath any children already in content_layout, since later
        // FrameLayout children draw on top.
        mWebView = X5WebView(this, null)
        mWebView?.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<FrameLayout>(R.id.content_layout).addView(mWebView, 0)

        mWebView?.settings!!.javaScriptEnabled = true
        //在原有UserAgent后面添加ymt/android
        val userAgentString = mWebView!!.settings.userAgentString
        mWebView?.settings!!.userAgentString = "$userAgentString ymt/android"

        val url = intent.getStringExtra("url")

        // Only URLs under the authorize address get the headers. For example, webHost +
        // "authorize?x=1" loads with the token, while any other URL loads without extra headers.
        if (url.startsWith(mAuthorizeUrl)){
            mWebView?.loadUrl(url, map)
        }else{
            mWebView?.loadUrl(url)
        }

        mWebView?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                findViewById<ProgressBar>(R.id.webView_progress_bar).visibility = View.VISIBLE

            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.let {
                    // Long titles keep 10 characters plus "...", so a 12-character "ABCDEFGHIJKL"
                    // shows as "ABCDEFGHIJ...".
                    var title = view.title ?: ""
                    if (title.length > 10) {
                        title = title.substring(0, 10) + "..."
                    }
                    findViewById<TextView>(R.id.tv_title_text).text = title
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true stops the web view from loading these links itself, and the VIEW
                // intent passes them to the app that handles them. If no app does, startActivity
                // throws, and the catch shows a toast instead.
                if (url.startsWith("weixin://wap/pay?")|| url.startsWith("http://weixin/wap/pay")) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    } catch (e: Exception) {
                        toast("未检测到微信")
                        return true
                    }
                }else if (url.startsWith("alipays:")||url.startsWith("alipay")){
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    } catch (e: Exception) {
                        return true
                    }
                } else {
                    // Every other URL gets the client's default handling.
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
        }

        mWebView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, i: Int) {
                super.onProgressChanged(webView, i)
                findViewById<ProgressBar>(R.id.webView_progress_bar).progress = i
                // Hidden at 100; onPageStarted makes it visible again for the next load.
                if (i == 100) {
                    findViewById<ProgressBar>(R.id.webView_progress_bar).visibility = View.GONE
                }
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
                // Returning true means this activity will answer the callback. The answer comes in
                // onActivityResultAboveL, with null on cancel.
                mFilePathCallback = filePathCallback
                openChooserActivity()
                return true
            }

            /**
             * 文件选择回调
             *
             * @param uploadMsg
             */
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                // The single-Uri callback is answered in onActivityResult itself.
                mUploadCallbackBelowFive = uploadMsg
                openChooserActivity()
            }
        }
    }

    fun openChooserActivity() {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.setType("*/*")
        startActivityForResult(i, FILECHOOSER_RESULTCODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A picker result with no pending callback is ignored.
            if (null == mUploadCallbackBelowFive && null == mFilePathCallback) {
                return
            }
            var result: Uri? = intent?.data
            // A cancelled or empty result becomes null, which ends the page's request with no
            // file.
            if (intent == null || resultCode != Activity.RESULT_OK) {
                result = null
            }
            // The single-Uri callback is checked first; only when it is absent does the array path
            // run.
            if (mUploadCallbackBelowFive != null) {
                mUploadCallbackBelowFive?.onReceiveValue(result)
                mUploadCallbackBelowFive = null
            } else if (mFilePathCallback != null) {
                onActivityResultAboveL(requestCode, resultCode, intent)
            }
        }
    }

    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILECHOOSER_RESULTCODE || mFilePathCallback == null) {
            return
        }
        var results: MutableList<Uri>? = null
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val dataString = data.dataString
                val clipData = data.clipData
                results = ArrayList()
                // A multiple pick arrives in clipData and a single pick in dataString, and both
                // are added. For example, two picked files give two Uris from clipData, plus one
                // more if dataString is also set.
                if (clipData != null) {
                    for (i in 0 until clipData.itemCount) {
                        val item = clipData.getItemAt(i)
                        results.add(item.uri)
                    }
                }
                if (dataString != null) {
                    results.add(Uri.parse(dataString))
                }
            }
        }
        // Nothing picked or cancelled: the page is told so with null, which ends its request.
        mFilePathCallback?.onReceiveValue(if (results != null && results.size > 0) results.toTypedArray() else null)
        // Cleared so a later picker result can't answer a request that has already ended.
        mFilePathCallback = null
    }

    private fun initOnClick() {
        findViewById<ImageButton>(R.id.btn_left_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goBack()
            }
        })
        findViewById<TextView>(R.id.textClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun goBack() {
        // Goes back one page while history exists, and closes the activity only when there is
        // none.
        if (mWebView != null && mWebView!!.canGoBack()) {
            mWebView?.goBack()
        } else {
            finish()
        }
    }

    private fun getIntentData() {
        var title = intent.getStringExtra("title")
        // Same 10-character cut as page titles in onPageFinished.
        if (StringUtil.isNotEmpty(title)) {
            if (title.length > 10) {
                title = title.substring(0, 10) + "..."
            }
            findViewById<TextView>(R.id.tv_title_text).text = title
        }
        val noTitle = intent.getBooleanExtra("noTitle", false)
        // noTitle hides the whole title bar, not just the text.
        if (noTitle) {
            findViewById<View>(R.id.layoutTitleH5).visibility = View.GONE
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var result = false
        // The Back key is always consumed here, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack()
            result = true
        } else {
            result = super.onKeyDown(keyCode, event)
        }
        return result
    }

    override fun onStart() {
        super.onStart()

        // Subclasses that return true from isStatusBarTransparent skip this fitting and keyboard
        // setup.
        if (!isStatusBarTransparent()) {
            immersionBar
                    .fitsSystemWindows(true)
                    .keyboardEnable(true)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarWithKitkatEnable(false)
                    .init()
        }
    }

    open fun isStatusBarTransparent(): Boolean {
        return false
    }

    override fun finish() {
        super.finish()
        // Passing zero for both animations removes the exit transition.
        overridePendingTransition(0, 0)
    }

    /**
     * 先销毁webView，再调用父类的onDestroy
     */
    override fun onDestroy() {
        // Disposing first stops the pending emission from creating a web view after teardown has
        // begun.
        mDisposable?.dispose()
        mWebView?.destroy()
        super.onDestroy()
    }
}

/*
 * Shows the approval pages of a web app in a WebView and opens each link the page follows in a new
 * instance of this same activity. Back handling depends on the page URL: the list page closes the
 * activity, and the process-info page hands back to the page's script callBackEvent. When an
 * UPDATE_APPROVAL_LIST event arrives, a flag is set. The next time the activity resumes on the
 * list or search page, that flag makes the page reload with loadByFilterEvent.
 */
package com.solrotra.hjtsupervise.project.approval

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseWebViewActivity
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ApprovalListActivity : BaseWebViewActivity() {

    /**
     * Matched by substring against the current WebView URL in goBack and onKeyDownBack to tell
     * when the list page is showing.
     */
    private val listPageUrl = "projectApprovalList${Constants.Cont.BASE_WEB_HOST_SUFFIX}"

    override fun setTitleText(title: String?) {
        immersionBar.statusBarColor(R.color.statusBarColor)
            .statusBarDarkFont(false, 0.2f)
            .init()
    }

    @SuppressLint("InflateParams")
    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this)
            .inflate(R.layout.layout_title_base_h5, null)
        mTitleView?.apply {
            findViewById<View>(R.id.textClose)?.setOnClickListener { finish() }
            findViewById<View>(R.id.btnClose)?.setOnClickListener { goBack() }
        }
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
    }

    /**
     * Back button in the title bar: it walks WebView history and finishes when none is left.
     */
    override fun goBack() {
        var url = mWebView.url
        if (url.contains(listPageUrl)) finish()
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    /**
     * Returns false only on the approvalProcessInfo page, after asking the page's script to handle
     * back; the list page and attachment screens opened with isGoBack return true.
     */
    override fun onKeyDownBack(): Boolean {
        val url = mWebView.url
        if (url.contains(listPageUrl) || intent.hasExtra("isGoBack")) {
            return true
        }
        if (url.contains("approvalProcessInfo")) {
            mWebView.loadUrl("javascript:callBackEvent()")
            return false
        }
        return true
    }

    /**
     * The second path segment picks the route, so a path like /h5/openFile/x is the attachment
     * case; the path needs at least two segments. Every link opens a new ApprovalListActivity, and
     * the method always returns false.
     */
    override fun onLoadNewUrl(url: String, uri: Uri): Boolean {

        val pathSegmentList = uri.pathSegments
        val intent = Intent()
        when (pathSegmentList[1]) {
            "openFile" -> {
                intent.apply {
                    putExtra("url", url)
                    putExtra("noTitle", false)
                    putExtra("title", "附件")
                    putExtra("isGoBack", true)
                }
                // Attachments keep a title bar titled with the attachment label, and are marked
                // isGoBack so onKeyDownBack returns true for them.
                toActivity(ApprovalListActivity::class.java, intent)
                return false
            }
        }
        intent.apply {
            putExtra("url", url)
            putExtra("noTitle", true)
        }
        toActivity(ApprovalListActivity::class.java, intent)
        return false
    }

    /**
     * Set by the event handler and cleared only when a resume finds the list or search page
     * showing, so the refresh waits until the user is back on the list.
     */
    private var isUpdateList = false

    override fun onResume() {
        super.onResume()
        if (isUpdateList) {
            val uri = Uri.parse(mWebView.url)
            val s = uri.getLastPathSegment()
            if ("projectApprovalList" == s || "projectApprovalSearch" == s) {
                isUpdateList = false
                mWebView.loadUrl("javascript:loadByFilterEvent()")
            }
        }
    }

    override fun initWebView() {
        // Registers here so the event subscriber below can receive UPDATE_APPROVAL_LIST.
        registerEventBus()
        mIsInnerOpenWebView = false
        mWebView.settings.domStorageEnabled = true

        // 8 * 1024 * 1024 bytes, which is 8 MiB of application cache.
        mWebView.settings.setAppCacheMaxSize(8 * 1024 * 1024)

        //设置H5缓存路径
        mWebView.settings.setAppCachePath(applicationContext.cacheDir.absolutePath)

        //设置可以访问文件
        mWebView.settings.allowFileAccess = true
        //开启H5(APPCache)缓存功能
        mWebView.settings.setAppCacheEnabled(true)
    }

    /**
     * Priority 100 puts this subscriber ahead of lower-priority subscribers to the same event on
     * the main thread, and it only sets a flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false, priority = 100)
    fun event(msg: MessageEvent) {
        if (msg.code == EventCode.Cont.UPDATE_APPROVAL_LIST) {
            isUpdateList = true
        }
    }
}

/*
 * Shows a remote PDF inside the bundled pdf.js viewer page, passing the document URL as the
 * viewer's file query parameter. initWebView accepts only an http or https pdfUrl extra; any other
 * value shows a toast and finishes the activity. The title bar is fixed to the contract-detail
 * text, its close-text and right buttons are hidden, and its back button finishes the activity.
 * Zoom is enabled by gesture, with no on-screen controls.
 */
package com.solrotra.hjtsupervise.project.detail

import android.annotation.SuppressLint
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseWebViewActivity

class PDFActivity : BaseWebViewActivity() {

    override fun setTitleText(title: String?) {
        immersionBar.statusBarColor(R.color.statusBarColor)
            .statusBarDarkFont(false, 0.2f)
            .init()
        findViewById<TextView>(R.id.textTitle).run {
            text = "合同详情"
        }
        findViewById<TextView>(R.id.textClose).run {
            visibility = View.GONE
        }
        findViewById<ImageButton>(R.id.btnRight).run {
            visibility = View.GONE
        }
        findViewById<ImageButton>(R.id.btnClose).run {
            setOnClickListener {
                finish()
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this)
            .inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
    }

    override fun goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    override fun initWebView() {
        val url = if (intent.hasExtra("pdfUrl") && isRemoteUrl(intent.getStringExtra("pdfUrl"))) {
            intent.getStringExtra("pdfUrl") ?: ""
        } else {
            "".also {
                toast("PDF地址无效，请稍后重试")
                finish()
            }
        }
        mWebView.settings.run {
            javaScriptCanOpenWindowsAutomatically = false
            mWebView.settings.setSupportZoom(true)

            builtInZoomControls = true
            displayZoomControls = false

            mWebView.settings.setAllowUniversalAccessFromFileURLs(true)

        }
        // Uri.encode escapes characters such as "?" and "&" in the PDF URL, so they stay inside
        // the file parameter and are not read as separate viewer parameters.
        mWebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=${Uri.encode(url)}")
    }

    /**
     * A null string, or one with no scheme, returns false; the scheme is compared without regard
     * to case.
     */
    private fun isRemoteUrl(url: String?): Boolean {
        if (url == null) return false
        val scheme = Uri.parse(url).scheme ?: return false
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }

}

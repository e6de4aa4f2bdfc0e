/*
 * Shows a PDF inside the web view by loading the bundled pdf.js viewer page and passing the
 * document's address as its file query parameter. It overrides BaseWebViewActivity hooks:
 * setTitleLayout inflates the shared title bar into layoutTitle and then wires its buttons, and
 * initWebView reads the "pdfUrl" extra. setTitleText writes into a view that initTitleView finds,
 * so titles appear only after the title layout is set up.
 */
package com.solrotra.hjtsupervise.widget.webview

import android.annotation.SuppressLint
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseWebViewActivity

class PDFWebViewActivity : BaseWebViewActivity() {
    private var textRight: TextView? = null
    private var textTitle: TextView? = null
    private var btnRight: ImageButton? = null
    private var btnClose: ImageButton? = null
    private var tvClose: TextView? = null

    @SuppressLint("InflateParams")
    override fun setTitleLayout() {
        // The parent is null because the view is added to layoutTitle by hand on the next line.
        mTitleView = LayoutInflater.from(this).inflate(
            R.layout.layout_title_base_h5, null
        )
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
        initTitleView()
    }

    override fun initWebView() {
        mWebView.settings.javaScriptCanOpenWindowsAutomatically = false
        // Together these allow pinch zoom without drawing the on-screen zoom buttons.
        mWebView.settings.setSupportZoom(true)
        mWebView.settings.builtInZoomControls = true
        mWebView.settings.displayZoomControls = false
        mWebView.settings.setAllowUniversalAccessFromFileURLs(true)
        val url: String? = intent.getStringExtra("pdfUrl")
        // Uri.encode escapes the address so its own "?", "&" and "=" stay inside the file
        // parameter; for example, "a.pdf?x=1" becomes "a.pdf%3Fx%3D1".
        mWebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=${Uri.encode(url)}")
    }


    private fun initTitleView() {
        btnClose = mTitleView?.findViewById(R.id.btnClose)
        textRight = mTitleView?.findViewById(R.id.textRight)
        textTitle = mTitleView?.findViewById(R.id.textTitle)
        btnRight = mTitleView?.findViewById(R.id.btnRight)
        tvClose = mTitleView?.findViewById(R.id.textClose)
        // The right-hand actions of the shared title bar have no use here.
        btnRight!!.visibility = View.GONE
        textRight!!.visibility = View.GONE

        // btnClose steps back through goBack, while the text close button ends the screen
        // outright.
        btnClose?.setOnClickListener {
            goBack()
        }
        tvClose?.setOnClickListener {
            finish()
        }
    }

    override fun setTitleText(title: String?) {
       textTitle?.text = title
    }



}

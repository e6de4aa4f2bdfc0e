/*
 * Hosts a general web page whose shared title bar is inflated into layoutTitle with no buttons
 * wired. The title text is never shown, and setTitleText only styles the status bar. Back moves
 * through the WebView history before closing, and initWebView enables DOM storage and an
 * application cache.
 */
package com.solrotra.hjtsupervise.widget.webview

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseWebViewActivity

class PublicWebviewActivity : BaseWebViewActivity() {

    override fun setTitleText(title: String?) {
            // The title argument is ignored; this call only colours the status bar and selects a
            // light font.
            immersionBar.statusBarColor(R.color.statusBarColor)
                .statusBarDarkFont(false, 0.2f)
                .init()
    }

    @SuppressLint("InflateParams")
    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5,null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
    }

    override fun goBack() {
        // Going back moves one page back in history, so the screen closes only once there is no
        // history left.
        if(mWebView.canGoBack()){
            mWebView.goBack()
        }else{
            finish()
        }

    }

    // 开启 DOM storage API 功能
    // 设置 Application Caches 缓存目录
    // 开启 Application Caches 功能
    override fun initWebView() {
        mWebView.settings.domStorageEnabled = true
        // 8 * 1024 * 1024 gives 8,388,608 bytes; the Long factor makes the product a Long.
        mWebView.settings.setAppCacheMaxSize(8 * 1024 * 1024.toLong())
        val appCachePath = applicationContext.cacheDir.absolutePath
        mWebView.settings.setAppCachePath(appCachePath)
        mWebView.settings.allowFileAccess = true
        mWebView.settings.setAppCacheEnabled(true)
    }
}

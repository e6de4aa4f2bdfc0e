/*
 * Web view screen built on BaseWebViewActivity that sets up the status bar in place of title text
 * and inflates an h5 title bar into layoutTitle. Back steps through the WebView history before it
 * closes the activity. initWebView turns on DOM storage, file access and an application cache in
 * the app's cache directory.
 */
package com.solrotra.hjtsupervise.home

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseWebViewActivity

/**
 * @Describe 功能描述：监管绩效
 */
class KPIActivity : BaseWebViewActivity() {
    /**
     * The title argument is ignored; only the status bar color and a light status bar font are
     * applied.
     */
    override fun setTitleText(title: String?) {
        immersionBar.statusBarColor(R.color.statusBarColor).statusBarDarkFont(
            false,
            0.2f
        ).init()
    }

    @SuppressLint("InflateParams")
    override fun setTitleLayout() {
        mTitleView =
            LayoutInflater.from(this).inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
    }

    override fun goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    override fun initWebView() {
        //开启web存储
        mWebView.settings.domStorageEnabled = true
        // 设置缓存
        mWebView.settings.setAppCacheMaxSize((8 * 1024 * 1024).toLong())
        // 设置缓存路径
        mWebView.settings.setAppCachePath(applicationContext.cacheDir.absolutePath)
        // 支持文件读取
        mWebView.settings.setAllowFileAccess(true);
        // 启用 Application Caches
        mWebView.settings.setAppCacheEnabled(true);
    }
}

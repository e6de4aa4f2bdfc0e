/*
 * Shows project-detail web pages in a WebView with a plain title bar and themed status bar. Links
 * containing projectworkersearch load in the same WebView, so its history and goBack cover them.
 * Every other link opens a new ProjectDetailActivity without a title, and goBack finishes the
 * activity once there is no WebView history left.
 */
package com.solrotra.hjtsupervise.project.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.android.framework.extension.toActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseWebViewActivity

class ProjectDetailActivity : BaseWebViewActivity() {

    override fun setTitleText(title: String?) {
        immersionBar.statusBarColor(R.color.statusBarColor)
            .statusBarDarkFont(false, 0.2f)
            .init()
    }

    @SuppressLint("InflateParams")
    override fun setTitleLayout() {
        mTitleView = LayoutInflater.from(this)
            .inflate(R.layout.layout_title_base_h5, null)
        findViewById<FrameLayout>(R.id.layoutTitle).addView(mTitleView)
    }

    /**
     * Always returns false, whichever branch handles the URL.
     */
    override fun onLoadNewUrl(url: String, uri: Uri): Boolean {
        if (url.contains("projectworkersearch")) {
            mWebView.loadUrl(url)
        } else {
            val intent = Intent()
            intent.putExtra("url", url)
            intent.putExtra("noTitle", true)
            toActivity(ProjectDetailActivity::class.java, intent)
        }
        return false
    }

    override fun goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            finish()
        }
    }

    /**
     * Enables DOM storage and an application cache of 8 MiB (8 * 1024 * 1024 bytes) in the app's
     * cache directory, with the same settings as the approval screen but without registering for
     * events.
     */
    override fun initWebView() {
        mIsInnerOpenWebView = false
        mWebView.settings.domStorageEnabled = true
        mWebView.settings.setAppCacheMaxSize(8 * 1024 * 1024)
        //设置H5缓存路径
        mWebView.settings.setAppCachePath(applicationContext.cacheDir.absolutePath)

        //设置可以访问文件
        mWebView.settings.allowFileAccess = true
        //开启H5(APPCache)缓存功能
        mWebView.settings.setAppCacheEnabled(true)
    }

}

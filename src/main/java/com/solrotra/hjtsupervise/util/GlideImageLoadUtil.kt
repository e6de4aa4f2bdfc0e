/*
 * Loads images into ImageViews through Glide, after turning server-relative paths into absolute
 * URLs on Constants.BASE_HOST and attaching placeholder, error and fallback drawables. A single
 * shared instance is built lazily by the holder object inner the first time getinstance is called.
 */
package com.solrotra.hjtsupervise.util

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solrotra.hjtsupervise.R

class GlideImageLoadUtil private constructor() {
    companion object {
        fun getinstance(): GlideImageLoadUtil = inner.glideImageLoadUtil
    }

    // 单例持有者
    private object inner {
        val glideImageLoadUtil = GlideImageLoadUtil()
    }

    /**
     * Glide 加载  Url 图片
     * @param url: String? 图片完整地址Url
     * @param view
     * @param defaultImg 默认加载图
     * @param errorImg  错误图
     * @param fallbackImg 空图
     */
    fun loadImageFromUrl(url: String?, view: ImageView,  defaultImg : Int = R.mipmap.img_80x80 , errorImg : Int = R.mipmap.img_80x80,fallbackImg : Int = R.mipmap.img_80x80){
        // Glide.with(view.context) ties the request to that context's lifecycle, and into(view)
        // replaces any earlier request on the same view.
        Glide
            .with(view.context)
            .load(getloadImageUrl(url))
            .apply(getOption(defaultImg,errorImg,fallbackImg))
            .into(view)
    }

    /**
     * loadImage地址
     */
    fun getloadImageUrl(url : String?) = if (url!=null && StringUtil.isNotEmpty(url) && !url.startsWith("http")) {
        // For example, "/pic/a.png" becomes BASE_HOST + "pic/a.png", so BASE_HOST is expected to
        // end with a slash. A url starting with "http" is returned unchanged, and null is passed
        // through so Glide shows the fallback image.
        val startsWith = url.startsWith("/")
        (Constants.BASE_HOST+ if (startsWith)  url.substring(1) else  url)
    } else{
        url
    }

    /**
     * loadImageOption
     */
    fun getOption(defaultImg : Int = R.mipmap.img_80x80 , errorImg : Int = R.mipmap.img_80x80,fallbackImg : Int = R.mipmap.img_80x80): RequestOptions {
        return RequestOptions()
            .placeholder(defaultImg) //占位图
            .error(errorImg)//失败图
            .fallback(fallbackImg)//空图
    }



}

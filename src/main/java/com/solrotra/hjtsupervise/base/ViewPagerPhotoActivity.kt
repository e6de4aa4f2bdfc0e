/*
 * Full-screen image browser that reads a list of image URLs and a start index from the intent, and
 * closes if the list is empty. A ViewPager shows one zoomable PhotoView per URL. Glide loads each
 * image twice: once as a bitmap only to measure its height, and once through the shared loader to
 * display it. A centred title shows "current / total" and updates whenever the page changes.
 */
package com.solrotra.hjtsupervise.base

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bm.library.PhotoView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.util.GlideImageLoadUtil
import com.solrotra.hjtsupervise.util.LogUtils
import com.solrotra.hjtsupervise.util.PhoneUtil

/**
 *
 * 描述:ViewPage的图片浏览
 */


class ViewPagerPhotoActivity : MyBaseActivity() {


    private var mPager: ViewPager? = null
    private var mImageList: ArrayList<String>? = null
    private var mPosition = 0
    /**
     * 布局文件的ID
     *
     * @return 返回布局文件的ID
     */

    override fun setLayoutId(): Int {
        return R.layout.activity_gjt_viewpage_photo
    }


    /**
     * 加载布局后的回调,在这里编写业务代码，用于初始化界面，数据等操作
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        //初始化工具栏
        initTitle()
        //初始化数据
        getIntentData()
        // getIntentData may already have called finish on an empty list; returning here stops
        // mImageList!! below from throwing.
        if (isFinishing) return
        //设置数据
        updateTitle(mPosition + 1, mImageList!!.size)


        mPager = findViewById(R.id.pager)

        val metrics = resources.displayMetrics
        // The gap between pages is 15 dp converted to pixels, for example 45 px at density 3.
        mPager!!.pageMargin = (15 * metrics.density).toInt()
        mPager!!.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return if (mImageList == null) 0 else mImageList!!.size
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                // Each page key is the page view itself, because instantiateItem returns that
                // view.
                return view === obj
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = PhotoView(this@ViewPagerPhotoActivity)
                view.enable()
                view.scaleType = ImageView.ScaleType.MATRIX
                // An out-of-range position still gets an empty page added, so destroyItem always
                // has a view to remove.
                if (mImageList == null || mImageList!!.size <= position) {
                    container.addView(view)
                    return view
                }

                // This bitmap is used only to read its height. An image taller than the display,
                // such as 4000 px on a 1920 px screen, switches to FIT_START so that its top is
                // shown first instead of keeping MATRIX scaling.
                Glide.with(view.context).asBitmap().load(mImageList!![position]).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        val height = resource.height
                        LogUtils.d("图片高度 = $height")
                        if (PhoneUtil.getDisplayHeight(view.context) < height) {
                            LogUtils.d("设置图片从头开始" + height)
                            view.scaleType = ImageView.ScaleType.FIT_START
                        }
                    }
                })

                // This second load is what actually puts the image into the PhotoView.
                GlideImageLoadUtil.getinstance().loadImageFromUrl(mImageList!![position],view)

                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // Removes the view that instantiateItem added for this position.
                container.removeView(`object` as View)
            }
        }

        mPager!!.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateTitle(position + 1, mImageList!!.size)
            }
        })
        // Set after the adapter is attached so the pager opens at the requested image.
        mPager!!.currentItem = mPosition

    }


    private fun getIntentData() {
        // Reads the extras "imgList" and "position"; a missing position defaults to 0.
        mImageList = intent.getStringArrayListExtra("imgList")
        mPosition = intent.getIntExtra("position", 0)
        if (mImageList == null || mImageList!!.size == 0) {
            finish()
        }
    }

    /**
     * 初始化工具栏
     */
    private fun initTitle() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar's own title is cleared; the text is shown in the textCenterTitle view
        // instead.
        toolbar.title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        immersionBar
            .titleBar(findViewById(R.id.toolbar))
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    private fun updateTitle(position: Int, maxSum: Int) {
        // Overwrites the centred title on each call, such as "2 / 5" after moving to the second of
        // five images.
        findViewById<TextView>(R.id.textCenterTitle).text = "$position / $maxSum"
    }

}

// Stand-in for the Banner library's com.youth.banner.Banner: pages of images drawn by the image
// loader, turned to the next page every delay once started; a tap reports the page's position.
package com.youth.banner

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

/**
 * No indicator dots or titles are drawn, unlike the library's Banner, which shows a circle
 * indicator by default.
 */
class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private val images = ArrayList<Any?>()
    private var imageLoader: ImageLoader? = null
    private var listener: OnBannerListener? = null
    private var delayTime = 2000
    private var started = false
    private val turn = object : Runnable {
        override fun run() {
            // After the last page this jumps back to page 0, whereas the library's Banner pads
            // both ends so autoplay keeps scrolling forward.
            if (images.size > 1) pager.currentItem = (pager.currentItem + 1) % images.size
            postDelayed(this, delayTime.toLong())
        }
    }

    init {
        addView(pager, LayoutParams(-1, -1))
    }

    fun setImages(imageUrls: List<*>) = apply { images.clear(); images.addAll(imageUrls) }
    fun setImageLoader(loader: ImageLoader) = apply { imageLoader = loader }
    fun setDelayTime(delay: Int) = apply { delayTime = delay }
    fun setOnBannerListener(l: OnBannerListener) = apply { listener = l }

    fun start() = apply {
        pager.adapter = Pages()
        started = true
        schedule()
    }

    private fun schedule() {
        removeCallbacks(turn)
        if (started && images.size > 1 && isAttachedToWindow) postDelayed(turn, delayTime.toLong())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turn)
        super.onDetachedFromWindow()
    }

    private inner class Pages : PagerAdapter() {
        override fun getCount() = images.size

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = ImageView(container.context)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            imageLoader?.displayImage(container.context, images[position], view)
            view.setOnClickListener { listener?.onBannerClick(position) }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
    }
}

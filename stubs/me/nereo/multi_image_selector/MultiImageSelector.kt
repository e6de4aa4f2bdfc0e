// Stand-in for multi-image-selector's MultiImageSelector: starts MultiImageSelectorActivity, which
// lets the system picker choose the images and returns their paths to the caller's
// onActivityResult as the String ArrayList extra "select_result".
package me.nereo.multi_image_selector

import android.app.Activity
import android.content.Context
import android.content.Intent

class MultiImageSelector private constructor() {
    private var multi = true
    private var count = 9

    /** The system picker offers no camera cell; the camera has its own button in this app. */
    fun showCamera(show: Boolean) = this
    fun count(count: Int) = apply { this.count = count }
    fun multi() = apply { multi = true }

    /** Paths chosen before; the system picker cannot preselect them. */
    fun origin(images: ArrayList<String>?) = this

    fun start(activity: Activity, requestCode: Int) {
        val intent = Intent(activity, MultiImageSelectorActivity::class.java)
            .putExtra(MultiImageSelectorActivity.EXTRA_COUNT, count)
            .putExtra(MultiImageSelectorActivity.EXTRA_MULTI, multi)
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        const val EXTRA_RESULT = "select_result"

        @JvmStatic
        fun create(context: Context?) = MultiImageSelector()
    }
}

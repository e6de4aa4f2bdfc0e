/*
 * Rescales an activity's display metrics so that a fixed number of design units spans the screen
 * width, or the height minus the status bar. Each setOrientation call first runs initDensity. It
 * re-reads the application's current metrics into the origin fields. On the first call only, it
 * also records the app density and registers a callback that refreshes the scaled density when the
 * font scale changes. setAppOrientation then writes the new density values into the activity's
 * metrics. resetDisplayMetrics writes the origin values back, and does nothing before any
 * setOrientation call.
 */
package com.android.framework.utils

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics

object Density {
    /**
     * Captured once, while appDensity is still 0; their ratio carries the user's font scale into
     * the target scaled density.
     */
    private var appDensity = 0f
    private var appScaledDensity = 0f

    /**
     * Overwritten on every setOrientation call from the application's metrics; these are the
     * values resetDisplayMetrics restores.
     */
    private var originDensity = 0f
    private var originScaledDensity = 0f
    private var originDensityDpi = 0
    private var barHeight = 0

    enum class Orientation {
        // 竖屏基于宽度进行适配
        WIDTH,

        // 横屏基于高度进行适配
        HEIGHT
    }

    class Option(
        var enable: Boolean,
        var orientation: Orientation = Orientation.WIDTH,
        var targetDesignDensity: Float = 360f
    )

    private fun initDensity(application: Application): DisplayMetrics {
        val displayMetrics = application.resources.displayMetrics
        originDensity = displayMetrics.density
        originScaledDensity = displayMetrics.scaledDensity
        originDensityDpi = displayMetrics.densityDpi
        barHeight = getStatusBarHeight(application)
        if (appDensity == 0f) {
            appDensity = displayMetrics.density
            appScaledDensity = displayMetrics.scaledDensity
            application.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration?) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        appScaledDensity = application.resources.displayMetrics.scaledDensity
                    }
                }

                override fun onLowMemory() {}
            })
        }
        return displayMetrics
    }

    @JvmStatic
    fun setDefaultOrientation(activity: Activity) {
        setAppOrientation(activity, Orientation.WIDTH, 360f)
    }

    @JvmStatic
    fun setOrientation(activity: Activity, orientation: Orientation, targetDesignDensity: Float) {
        setAppOrientation(activity, orientation, targetDesignDensity)
    }

    @JvmStatic
    fun setOrientation(activity: Activity, option: Option) {
        setAppOrientation(
            activity,
            option.orientation,
            option.targetDesignDensity
        )
    }

    private fun setAppOrientation(
        activity: Activity,
        orientation: Orientation,
        targetDesignDensity: Float
    ) {
        val application = activity.application
        val displayMetrics = initDensity(application)
        // A 1080 px width with targetDesignDensity 360 gives density 3.0, so densityDpi becomes
        // 480 and 1 dp equals 3 px.
        val targetDensity = if (orientation == Orientation.HEIGHT) {
            (displayMetrics.heightPixels - barHeight) / targetDesignDensity
        } else {
            displayMetrics.widthPixels / targetDesignDensity
        }
        // With app density 2.0 and scaled density 2.4, a target density of 3.0 gives scaled
        // density 3.6, keeping the same font-scale ratio.
        val targetScaledDensity = targetDensity * (appScaledDensity / appDensity)
        val targetDensityDpi = (160 * targetDensity).toInt()
        val activityDisplayMetrics = activity.resources.displayMetrics
        activityDisplayMetrics.density = targetDensity
        activityDisplayMetrics.scaledDensity = targetScaledDensity
        activityDisplayMetrics.densityDpi = targetDensityDpi
    }

    @JvmStatic
    fun resetDisplayMetrics(activity: Activity) {
        // Nothing to undo before the first setOrientation stored the original values.
        if (originDensity == 0f) return
        val activityDisplayMetrics = activity.resources.displayMetrics
        activityDisplayMetrics.density = originDensity
        activityDisplayMetrics.scaledDensity = originScaledDensity
        activityDisplayMetrics.densityDpi = originDensityDpi
    }


    private fun getStatusBarHeight(context: Context): Int {
        var result = 0
        // Looks up the platform's status bar dimension by name; if it is not found the id is 0 and
        // the height stays 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

}

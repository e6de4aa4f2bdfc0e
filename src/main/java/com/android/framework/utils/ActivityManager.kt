package com.android.framework.utils

import android.app.Activity

/**
 * Keeps the open activities in the order they joined, so the whole app can be closed at once.
 */
class ActivityManager private constructor() {

    private val mActivityList = ArrayList<Activity>()

    fun addActivity(activity: Activity?) {
        if (activity != null && !mActivityList.contains(activity)) {
            mActivityList.add(activity)
        }
    }

    fun removeActivity(activity: Activity?) {
        if (activity != null) {
            mActivityList.remove(activity)
        }
    }

    /**
     * 关闭所有Activity
     */
    fun finishActivitys() {
        // A copy, because a finishing activity may remove itself while the loop runs.
        ArrayList(mActivityList).forEach {
            if (!it.isFinishing) it.finish()
        }
        mActivityList.clear()
    }

    companion object {
        private val mInstance by lazy { ActivityManager() }

        @JvmStatic
        fun getInstance(): ActivityManager = mInstance
    }
}

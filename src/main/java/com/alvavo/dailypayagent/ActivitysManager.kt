/*
 * Lazily created singleton that records open activities in one stack kept in the companion object,
 * shared by every caller. BaseActivity adds each screen in onCreate and removes it in onDestroy.
 * finishAllActivity finishes every recorded screen, and AppExit also ends the process.
 */
package com.alvavo.dailypayagent

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import java.util.Stack

/**
 * Activity堆栈管理器
 */
class ActivitysManager private constructor() {
    companion object {
        private var managerInstance: ActivitysManager? = null
        private var activityStack: Stack<Activity>? = null

        val instance: ActivitysManager
            get() {
                if (managerInstance == null)
                    managerInstance = ActivitysManager()
                return managerInstance!!
            }
    }

    fun addActivity(activity: Activity) {
        // The stack is created on the first add, so the removal methods that use !! throw if
        // called before any activity was registered.
        if (activityStack == null) {
            activityStack = Stack<Activity>()
        }
        activityStack!!.add(activity)
    }

    fun finishActivity(activity: Activity?) {
        if (activity != null) {
            activityStack?.remove(activity)
            activity.finish()
        }
    }

    fun removeAllActivity() {
        if (activityStack!!.size <= 0) return
        activityStack!!.clear()
    }

    fun finishAllActivity() {
        // finish() does not remove entries here; the stack is cleared all at once afterwards.
        val j = activityStack!!.size
        for (i in 0 until j) {
            if (null != activityStack!!.get(i)) {
                activityStack!!.get(i).finish()
            }
        }
        activityStack!!.clear()
    }

    /**
     * Any exception is caught and ignored, so callers never see a failure; System.exit(0) ends the
     * process when reached.
     */
    fun AppExit(context: Context) {
        try {
            finishAllActivity()
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.restartPackage(context.packageName)
            System.exit(0)
        } catch (e: Exception) {
        }

    }
}

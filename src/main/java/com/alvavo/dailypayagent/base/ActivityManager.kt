package com.alvavo.dailypayagent.base

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils

/**
 * Starts and finishes screens by class from anywhere: the entries of the map become the started
 * screen's extras, as strings.
 */
object ActivityManager {

    fun start(clazz: Class<out Activity>, map: Map<String, Any?>? = null) {
        // Uses the application context, so a caller needs no activity at hand to start a screen.
        val intent = Intent(Utils.getApp(), clazz)
        // the screens read every entry back with getStringExtra
        map?.forEach { (key, value) -> if (value != null) intent.putExtra(key, value.toString()) }
        ActivityUtils.startActivity(intent)
    }

    fun finish(clazz: Class<out Activity>) {
        // Closes the open screens of that class.
        ActivityUtils.finishActivity(clazz)
    }
}

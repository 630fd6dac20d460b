/*
 * A shared gate that rejects a click arriving within 100 ms of the previous call.
 */
package com.alvavo.dailypayagent.common.util

/**
 * 防重复点击工具类
 */
object NoFastClickUtils {
    private var lastClickTime: Long = 0
    private const val spaceTime=100//时间间隔
    fun isAllowClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        val isAllowClick = currentTime - lastClickTime > spaceTime
        // The time is updated even for rejected clicks, so steady rapid taps keep being blocked.
        lastClickTime = currentTime
        return isAllowClick
    }
}

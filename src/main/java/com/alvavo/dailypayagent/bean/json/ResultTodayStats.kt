/*
 * Pairs today's stats data with a status code, message and success flag.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultTodayStats(
    val code: Int,
    val `data`: TodayStatsData,
    val message: String,
    val success: Boolean
)

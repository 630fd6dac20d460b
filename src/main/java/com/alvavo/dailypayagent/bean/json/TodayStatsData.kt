/*
 * Holds today's net receipt, newly count and transaction count as three plain values.
 */
package com.alvavo.dailypayagent.bean.json

data class TodayStatsData(
    val todayNetReceipt: Double,
    val todayNewly: Int,
    val todayTrans: Int
)

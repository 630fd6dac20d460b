/*
 * Holds today's figures for net receipts, new entries and transactions.
 */
package com.alvavo.dailypayagent.model

data class TodayStatsData(
    val todayNetReceipt: Double,
    val todayNewly: Int,
    val todayTrans: Int
)

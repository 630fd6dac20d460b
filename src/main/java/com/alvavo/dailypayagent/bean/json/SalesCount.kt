/*
 * Holds per-sale trade count and amount, the amount ratio as text, and merchant counts.
 */
package com.alvavo.dailypayagent.bean.json

data class SalesCount(
    val saleId: String,
    val saleName: String,
    val tradeCount: Int,
    val tradeAmount: Double,
    val tradeAmountRatio: String,
    val newMerchantNum: Int,
    val tradeMerchantNum: Int,
    val sumMerchantNum: Int
)

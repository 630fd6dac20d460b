/*
 * Holds one salesperson's trade totals and merchant counts, with tradeAmountRatio kept as a string
 * rather than a number.
 */
package com.alvavo.dailypayagent.bean.json

data class SalsmanCountDetail(
    val saleId: String,
    val saleName: String,
    val tradeCount: Int,
    val tradeAmount: Double,
    val tradeAmountRatio: String,
    val newMerchantNum: Int,
    val tradeMerchantNum: Int,
    val sumMerchantNum: Int
)

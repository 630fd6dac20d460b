package com.alvavo.dailypayagent.model.reslut

/**
 * 业务员交易统计的result
 */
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

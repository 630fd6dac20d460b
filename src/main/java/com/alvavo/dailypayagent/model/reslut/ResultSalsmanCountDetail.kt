package com.alvavo.dailypayagent.model.reslut

/**
 * Describe:
 *
 * 业务员统计详情
 */
data class ResultSalsmanCountDetail(
    val saleId: String,
    val saleName: String,
    val tradeCount: Int,
    val tradeAmount: Double,
    val tradeAmountRatio: String,
    val newMerchantNum: Int,
    val tradeMerchantNum: Int,
    val sumMerchantNum: Int
)

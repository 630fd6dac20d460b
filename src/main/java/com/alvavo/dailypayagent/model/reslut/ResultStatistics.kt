package com.alvavo.dailypayagent.model.reslut

/** 统计概览数据 */
data class ResultStatistics(
    val sevenDayTradeCount:Int, // 7天交易
    val thirtyDayTradeCount:Int, // 30天交易
    val todayTradeCount:Int, // 今日交易
    val totalMerchantCount:Int, // 总商户数
    val tradeCount:Int // 交易总数
)

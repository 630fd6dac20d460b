package com.alvavo.dailypayagent.model.reslut

/** 交易趋势 */
data class ResultTrends(
    val tradeTrendsList:List<TradeTrends>
)

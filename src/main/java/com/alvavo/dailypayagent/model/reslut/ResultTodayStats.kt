package com.alvavo.dailypayagent.model.reslut

/** 今日统计*/
data class ResultTodayStats(
    val todayNetReceipt:Double,//营收额
    val todayNewly:Int,//新增
    val todayTrans:Int//交易笔数
)

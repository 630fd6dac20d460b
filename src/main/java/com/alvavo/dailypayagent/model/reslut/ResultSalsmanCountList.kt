package com.alvavo.dailypayagent.model.reslut

/**
 * Describe:
 *  业务员 总的业绩+数量+今日新增
 */
 data class ResultSalsmanCountList(
     val netreceipt: Double,
     val newly: Int,
     val salesList: List<SalesCount>
 )

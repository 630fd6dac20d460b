/*
 * Holds merchant totals; its list uses the imported MerchantStats, not this package's class.
 */
package com.alvavo.dailypayagent.bean.json

import com.alvavo.dailypayagent.model.reslut.MerchantStats

data class MerchantCountData(
    val count: Int,
    val merchantStatsList: List<MerchantStats>,
    val netreceipt: Double,
    val transState: Int,
    val transTotal: Int
)

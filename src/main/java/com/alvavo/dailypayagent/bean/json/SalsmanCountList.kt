/*
 * Pairs a net receipt and a newly count with a list of per-salesperson SalesCount entries.
 */
package com.alvavo.dailypayagent.bean.json

import com.alvavo.dailypayagent.model.reslut.SalesCount

data class SalsmanCountList(
    val netreceipt: Double,
    val newly: Int,
    val salesList: List<SalesCount>
)

/*
 * Immutable holder pairing a count, netreceipt and two trans fields with a MerchantStats list.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultMerchantCount(
    val count: Int,
    val merchantStatsList: List<MerchantStats>,
    val netreceipt: Double,
    val transState: Int,
    val transTotal: Int
)

/*
 * Immutable per-merchant figures: identifier, name, net receipt and transaction total.
 */
package com.alvavo.dailypayagent.bean.json

data class MerchantStats(
    val merchantId: Int,
    val merchantName: String,
    val netreceipt: Double,
    val transTotal: Int
)

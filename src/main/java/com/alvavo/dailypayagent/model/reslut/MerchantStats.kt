/*
 * Holds one merchant's netreceipt as a double and transTotal as an int.
 */
package com.alvavo.dailypayagent.model.reslut

data class MerchantStats(
        val merchantId: Int,
        val merchantName: String,
        val netreceipt: Double,
        val transTotal: Int
)

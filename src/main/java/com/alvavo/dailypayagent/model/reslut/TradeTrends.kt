/*
 * One trend point pairing a text label with a receipt amount and a trade count.
 */
package com.alvavo.dailypayagent.model.reslut

data class TradeTrends(
        val receiptAmt: Float,
        val text: String,
        val tradeCount: Float
)

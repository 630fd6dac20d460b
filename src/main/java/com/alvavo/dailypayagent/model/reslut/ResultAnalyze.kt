/*
 * Holds a summary: three values kept as text, plus an integer trade count.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultAnalyze(
    val netReceipt: String,
    val newlyMerchants: String,
    val tradeCount: Int,
    val tradeMerchants: String
)

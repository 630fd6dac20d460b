/*
 * Holds one warning entry's contact, merchant and trade data; merchant name, last trade time and
 * address may be null.
 */
package com.alvavo.dailypayagent.model.reslut

data class WarningItem(
    val contactName: String,
    val contactTel: String,
    val isSubMerchant: Boolean,
    val merchantName: String?,
    val recentlyTradeTime: String?,
    val tradeCount: String,
    val address: String?,
    val tradeCountCompare: String
)

/*
 * Immutable holder of one boolean flag and five strings; netReceipt and tradeCount stay text.
 */
package com.alvavo.dailypayagent.model.reslut

data class RankingItem(
    val contactName:String,
    val contactTel:String,
    val isSubMerchant:Boolean,
    val merchantName:String,
    val netReceipt:String,
    val tradeCount:String
)

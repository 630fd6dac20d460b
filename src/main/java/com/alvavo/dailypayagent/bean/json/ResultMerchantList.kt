/*
 * Code, message and success flag around one MerchantListData payload object.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultMerchantList(
    val code: Int,
    val `data`: MerchantListData,
    val message: String,
    val success: Boolean
)

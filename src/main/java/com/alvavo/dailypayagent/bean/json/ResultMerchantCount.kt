/*
 * Code, message and success flag around one MerchantCountData payload object.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultMerchantCount(
    val code: Int,
    val `data`: MerchantCountData,
    val message: String,
    val success: Boolean
)

/*
 * Status code, message and success flag wrapped around a single DiscountBean payload.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultDiscount(
    val code: Int,
    val `data`: DiscountBean,
    val message: String,
    val success: Boolean
)

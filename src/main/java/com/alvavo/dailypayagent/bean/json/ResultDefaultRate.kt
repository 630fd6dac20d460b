/*
 * Same code, message and success shape, carrying one ResultDefaultRateBean as payload.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultDefaultRate(
    val code: Int,
    val `data`: ResultDefaultRateBean,
    val message: String,
    val success: Boolean
)

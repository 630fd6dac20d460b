/*
 * Pairs order detail data with a status code, message and success flag.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultOrderDetail(
    val code: Int,
    val `data`: OrderDetailData,
    val message: String,
    val success: Boolean
)

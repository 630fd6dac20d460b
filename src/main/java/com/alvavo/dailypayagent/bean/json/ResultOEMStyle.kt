/*
 * Pairs an OEM style payload with a status code, message and success flag.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultOEMStyle(
    val code: Int,
    val `data`: OEMStyleBean,
    val message: String,
    val success: Boolean
)

/*
 * Pairs the salesman count list with a status code, message and success flag.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultSalsmanCountList(
    val code: Int,
    val `data`: SalsmanCountList,
    val message: String,
    val success: Boolean
)

/*
 * Pairs salesman count detail with a status code, message and success flag.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultSalsmanCountDetail(
    val code: Int,
    val `data`: SalsmanCountDetail,
    val message: String,
    val success: Boolean
)

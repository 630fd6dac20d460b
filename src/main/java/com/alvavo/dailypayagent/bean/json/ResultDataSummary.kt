/*
 * Immutable data class holding a status code, message, success flag and SummaryData payload.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultDataSummary(
    val code: Int,
    val `data`: SummaryData,
    val message: String,
    val success: Boolean
)

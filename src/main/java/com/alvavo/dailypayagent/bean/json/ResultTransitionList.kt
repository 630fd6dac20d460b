/*
 * Pairs transition list data with a status code, message and success flag.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultTransitionList(
    val code: Int,
    val `data`: TransitionData,
    val message: String,
    val success: Boolean
)

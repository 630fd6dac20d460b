/*
 * Carries code, message and success alongside a ResultIsBindModel describing bind state.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultIsBind(
    val code: Int,
    val `data`: ResultIsBindModel,
    val message: String,
    val success: Boolean
)

/*
 * Wraps a response envelope with a status code, success flag, message and an UpdataModel payload.
 */
package com.alvavo.dailypayagent.bean.json

data class UpdataBean(
    val code: Int,
    val `data`: UpdataModel,
    val message: String,
    val success: Boolean
)

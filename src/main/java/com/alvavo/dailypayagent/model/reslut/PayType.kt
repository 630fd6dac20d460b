/*
 * Immutable value holder of an Int code, two strings and a Double ratio.
 */
package com.alvavo.dailypayagent.model.reslut

data class PayType(
    val payType: Int,
    val payTypeName: String,
    val color: String, val ratio: Double
)

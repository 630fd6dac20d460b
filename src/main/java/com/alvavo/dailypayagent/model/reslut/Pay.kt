/*
 * Immutable value holder of two Doubles and two Ints, compared field by field.
 */
package com.alvavo.dailypayagent.model.reslut

data class Pay(
    val netreceipt:Double,
    val payMode:Int,
    val percent:Double,
    val transTotal:Int
)

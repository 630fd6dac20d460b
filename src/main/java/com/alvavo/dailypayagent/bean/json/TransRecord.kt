/*
 * Describes one transaction with its order, discount and refund amounts, keeping dates as strings
 * and payMode and transState as integer codes.
 */
package com.alvavo.dailypayagent.bean.json

data class TransRecord(
    val cashierName: String,
    val discountAmt: Double,
    val orderAmt: Double,
    val orderNo: String,
    val payDate: String,
    val payMode: Int,
    val refundAmt: Double,
    val refundDate: String,
    val transState: Int
)

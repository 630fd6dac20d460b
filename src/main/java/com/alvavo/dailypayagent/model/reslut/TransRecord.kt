/*
 * One transaction record holding order, discount and refund amounts, pay and refund dates,
 * cashier, pay mode and state code.
 */
package com.alvavo.dailypayagent.model.reslut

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

/*
 * Holds the full detail of one order as an immutable data class: amounts, discounts, refunds, fees
 * and rates are Doubles, while identifiers and type or state codes are Ints and order numbers and
 * dates stay Strings.
 */
package com.alvavo.dailypayagent.model.reslut

/**
 * payAccount is the only nullable property, so every other field must be supplied when an instance
 * is built.
 */
data class ResultOrderDetail(
    val aliDiscountAmt: Double,
    val dailyPayDiscountAmt: Double,
    val payDiscountAmt: Double,
    val accountingRate: Double,
    val bankNo: String,
    val cashierId: Int,
    val cashierName: String,
    val channelNo: String,
    val clientType: Int,
    val directlyAgentId: Int,
    val directlyAgentName: String,
    val discountAmt: Double,
    val mayRefundAmt: Double,
    val merchantId: Int,
    val merchantName: String,
    val netIncome: Double,
    val orderAmt: Double,
    val orderNo: String,
    val payAccount: String?,
    val payDate: String,
    val payMode: Int,
    val payType: Int,
    val orderType: Int,
    val receiveAmt: Double,
    val refundAccount: String,
    val refundAmt: Double,
    val refundDate: String,
    val remark: String,
    val serviceCharge: Double,
    val sourceOrderNo: String,
    val storeName: String,
    val transState: Int
)

/*
 * The share (ratio) of one trade type, given by its code and display name.
 */
package com.alvavo.dailypayagent.model.reslut

data class TradeType(
    val ratio: Double,
    val tradeType: Int,
    val tradeTypeName: String
)

/*
 * Bundles a list of pay types and a list of trade types into one result.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultRatio(
    val payTypes: List<PayType>,
    val tradeTypes: List<TradeType>
)

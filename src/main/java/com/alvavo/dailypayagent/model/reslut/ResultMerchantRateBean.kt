/*
 * Holds a merchant's rate settings for one channel; every rate is kept as a string, with
 * per-pay-type configs in a list.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultMerchantRateBean(
    val aliRate: String,
    val channelId: Int,
    val creditCardRate: String,
    val debitCardRate: String,
    val payTypes: List<RateConfig>,
    val unionRateMax: String,
    val unionRateMin: String,
    val wechatRate: String
)

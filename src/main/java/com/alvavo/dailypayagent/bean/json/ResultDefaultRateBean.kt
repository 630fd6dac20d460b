/*
 * Holds two Double rates, aliRate and wxRate, with no range checking.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultDefaultRateBean(
    val aliRate: Double,
    val wxRate: Double
)

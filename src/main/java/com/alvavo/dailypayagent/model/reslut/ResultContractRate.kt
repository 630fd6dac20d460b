/*
 * Holds per-channel rates as doubles, an integer settlement mode and a list of rates, and
 * implements Serializable.
 */
package com.alvavo.dailypayagent.model.reslut

import java.io.Serializable

data class ResultContractRate(
    val aliRate: Double,
    val creditcardRate: Double,
    val debitcardRate: Double,
    val settlementMode: Int,
    val agentsUnionRate: List<Double>,
    val wxRate: Double
) : Serializable

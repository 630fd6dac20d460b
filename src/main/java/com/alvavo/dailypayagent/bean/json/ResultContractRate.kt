/*
 * Wraps a ContractRateData list with a code, message and success flag.
 */
package com.alvavo.dailypayagent.bean.json

data class ResultContractRate(
    val code: Int,
    val data: List<ContractRateData>,
    val message: String,
    val success: Boolean
)

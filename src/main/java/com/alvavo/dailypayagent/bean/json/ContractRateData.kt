/*
 * Bundles per-channel payment rates and a settlement mode; Serializable so Java serialization can
 * carry it whole.
 */
package com.alvavo.dailypayagent.bean.json

import java.io.Serializable

data class ContractRateData(val aliRate: Double, val creditcardRate: Double, val debitcardRate: Double, val settlementMode: Int, val agentsUnionRate: List<Double>, val wxRate: Double):Serializable

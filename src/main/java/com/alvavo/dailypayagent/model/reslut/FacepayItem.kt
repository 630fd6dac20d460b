/*
 * Holds one user's tradeCount as a string, plus a sub-merchant flag.
 */
package com.alvavo.dailypayagent.model.reslut

data class FacepayItem(
        val isSubMerchant: Boolean,
        val tradeCount: String,
        val userName: String
)

/*
 * Pairs an integer count with a list of Merchant entries.
 */
package com.alvavo.dailypayagent.bean.json

data class MerchantListData(
    val count: Int,
    val merchantList: List<Merchant>
)

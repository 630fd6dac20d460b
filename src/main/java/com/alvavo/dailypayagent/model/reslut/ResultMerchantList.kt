/*
 * Pairs a count with a Merchant list; nothing here checks count against the list size.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultMerchantList(
    val count: Int,
    val merchantList: List<Merchant>
)

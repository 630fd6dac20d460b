/*
 * Paged MerchantManagerBean items; the list contents can change though its reference is read-only.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultMerchantManagerList(
    val items: MutableList<MerchantManagerBean>,
    val page: Int,
    val rows: Int,
    val total: Int
)

package com.alvavo.dailypayagent.model.reslut

/** 商家 */
data class ResultStoreList(
    val items: List<StoreLitBean>,
    val page: Int,
    val rows: Int,
    val total: Int
)

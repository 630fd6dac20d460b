/*
 * Holds one page of CashLitBean items, with integer page, rows and total counts.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultCashList(
    val items: List<CashLitBean>,
    val page: Int,
    val rows: Int,
    val total: Int
)

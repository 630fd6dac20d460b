package com.alvavo.dailypayagent.model.reslut

/**
 * Describe:
 *
 * 分页实体类
 */
data class ResultSalesListNew(
    val items: List<ResultSalesList>,
    val page: Int,
    val rows: Int,
    val total: Int
)

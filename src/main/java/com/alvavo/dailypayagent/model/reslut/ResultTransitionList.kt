/*
 * Holds a list of transaction records with net receipt, two counts and a state code.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultTransitionList(
    val netreceipt: Double,
    val totalCount: Int,
    val transRecordList: List<TransRecord>,
    val transState: Int,
    val transTotal: Int
)

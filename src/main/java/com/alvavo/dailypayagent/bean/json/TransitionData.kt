/*
 * Holds one transaction summary: net receipt, counts, a state code and its list of TransRecord
 * entries.
 */
package com.alvavo.dailypayagent.bean.json

import com.alvavo.dailypayagent.model.reslut.TransRecord

data class TransitionData(
    val netreceipt: Double,
    val totalCount: Int,
    val transRecordList: List<TransRecord>,
    val transState: Int,
    val transTotal: Int
)

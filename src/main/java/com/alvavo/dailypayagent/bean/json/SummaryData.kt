/*
 * Groups a net receipt, a Pay list, a settlement mode and a transaction total; payList is a
 * mutable ArrayList.
 */
package com.alvavo.dailypayagent.bean.json

import com.alvavo.dailypayagent.model.reslut.Pay

import java.util.ArrayList

data class SummaryData(
    val netreceipt: Double,
    val payList: ArrayList<Pay>,
    val settlementMode: Int,
    val transTotal: Int
)

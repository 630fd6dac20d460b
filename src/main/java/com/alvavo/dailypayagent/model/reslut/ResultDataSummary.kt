/*
 * Holds a net receipt, a mutable ArrayList of Pay entries, settlement mode and transaction total.
 */
package com.alvavo.dailypayagent.model.reslut

import java.util.ArrayList

data class ResultDataSummary(
    val netreceipt: Double,
    val payList: ArrayList<Pay>,
    val settlementMode: Int,
    val transTotal: Int
)

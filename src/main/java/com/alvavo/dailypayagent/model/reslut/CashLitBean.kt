/*
 * Holds one cashier record with its store, password and refund settings; avator is the only
 * nullable field, and every property is read-only.
 */
package com.alvavo.dailypayagent.model.reslut

data class CashLitBean(
        val cashID: String,
        val cashierId: String,
        val cashName: String,
        val cashierName: String,
        val state: Int,
        val avator: String?,
        val phone: String,
        val storeId: String,
        val storeName: String,
        val cashType: Int,
        val password: String,
        val isRefund: Boolean,
        val refundPassword: String,
        val cashState: Int
)

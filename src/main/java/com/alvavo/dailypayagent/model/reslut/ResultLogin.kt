/*
 * Read-only login result holding phone, account, agent name, user ID and integer role.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultLogin(
    val phoneNumber: String,
    val userAccount: String,
    val agentName: String,
    val userId: String,
    val userRole: Int
)

/*
 * Holds a user's agent and account fields; only phoneNumber can be reassigned after construction.
 */
package com.alvavo.dailypayagent.model

data class UserInfo(
        val agentLevel: Int,
        val agentName: String,
        val agentType: Int,
        var phoneNumber:String,
        val userAccount: String,
        val userId: String,
        val userRole: Int,
        val loginId: Int
)

/*
 * Holds a login's phone, account, agent name, user ID and numeric role.
 */
package com.alvavo.dailypayagent.bean.json

data class LoginData(val phoneNumber: String, val userAccount: String, val agentName: String, val userId: String, val userRole: Int)

/*
 * Holds a child agent's fields; every value, subCount included, is a String.
 */
package com.alvavo.dailypayagent.model.reslut

data class AgentChildBean(
        val addTime: String,
        val agentId: String,
        val agentName: String,
        val subCount: String,
        val tag: String
)

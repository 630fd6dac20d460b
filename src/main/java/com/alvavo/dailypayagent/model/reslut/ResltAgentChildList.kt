/*
 * Wraps one page of AgentChildBean items together with its page, rows and total counts.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResltAgentChildList(val items: List<AgentChildBean>,
                               val page: Int,
                               val rows: Int,
                               val total: Int)

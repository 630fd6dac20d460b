/*
 * Carries a version string, its description text and a url as immutable values.
 */
package com.alvavo.dailypayagent.bean.json

data class UpdataModel(
    val description: String,
    val url: String,
    val version: String
)

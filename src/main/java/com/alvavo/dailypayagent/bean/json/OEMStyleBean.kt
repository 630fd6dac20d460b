/*
 * Holds branding settings: an Int color, text and image strings, and isOem flag.
 */
package com.alvavo.dailypayagent.bean.json

data class OEMStyleBean(
    val agentAppColor: Int,
    val agentAppDescription: String,
    val agentAppLoginLogo: String,
    val agentAppLogo: String,
    val agentAppName: String,
    val agentAppStartImg: String,
    val isOem: Boolean
)

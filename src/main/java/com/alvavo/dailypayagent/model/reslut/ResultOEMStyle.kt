/*
 * Holds agent app branding values, namely color, name, description and image strings, plus an
 * isOem flag.
 */
package com.alvavo.dailypayagent.model.reslut

data class ResultOEMStyle(val agentAppColor: Int, val agentAppDescription: String, val agentAppLoginLogo: String,
						  val agentAppLogo: String, val agentAppName: String, val agentAppStartImg: String, val isOem: Boolean)

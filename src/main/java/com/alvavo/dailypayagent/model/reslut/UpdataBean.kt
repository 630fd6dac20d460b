/*
 * Update info carrying a version string, description text and a url.
 */
package com.alvavo.dailypayagent.model.reslut

data class UpdataBean(
    val description: String,
    val url: String,
    val version: String
)
